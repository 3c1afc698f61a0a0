/*
 * Checks Ramp.of, which spreads a number of steps over OKLCH stops, eases each step's position and
 * turns hue along the shortest or longest arc. Also checks Easing and HueArc on their own.
 */
package dev.dorlafen.core.palette;

import static org.junit.jupiter.api.Assertions.*;

import dev.dorlafen.core.color.Oklch;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Ramps through OKLCH stops, easing curves and hue arcs. */
class RampTest {

    /**
     * A and B lie on either side of hue 0, so the shortest arc between them crosses 360.
     */
    private static final Oklch A = new Oklch(0.2, 0.1, 350), B = new Oklch(0.8, 0.2, 10);

    @Test
    void rampBlendsAndKeepsStopsExact() {
        List<Oklch> r = Ramp.of(List.of(A, B), 3, Easing.LINEAR, HueArc.SHORTEST);
        assertEquals(A, r.get(0));
        assertEquals(B, r.get(2));
        // 350 turning +20 over half the way is 360, normalised to 0.
        assertEquals(0.5, r.get(1).l(), 1e-12);
        // The chroma is halfway between 0.1 and 0.2.
        assertEquals(0.15, r.get(1).c(), 1e-12);
        assertEquals(0, r.get(1).h(), 1e-9);
        // The long way turns -340: halfway is 180.
        assertEquals(180, Ramp.of(List.of(A, B), 3, Easing.LINEAR, HueArc.LONGEST).get(1).h(), 1e-9);
    }

    @Test
    void rampSpreadsOverSeveralStopsAndEases() {
        Oklch c = new Oklch(0.5, 0.1, 100);
        List<Oklch> r = Ramp.of(List.of(A, c, B), 5, Easing.LINEAR, HueArc.SHORTEST);
        assertEquals(5, r.size());
        assertEquals(c, r.get(2));
        assertEquals(B, r.get(4));
        // Step 1 of 5 lands halfway from A to c: (0.2 + 0.5) / 2 = 0.35.
        assertEquals(0.35, r.get(1).l(), 1e-12);
        // Ease-in: the middle step sits at t 0.25.
        assertEquals(0.35, Ramp.of(List.of(A, B), 3, Easing.EASE_IN, HueArc.SHORTEST).get(1).l(), 1e-12);
    }

    @Test
    void greyStopsBorrowTheOtherHue() {
        Oklch grey = new Oklch(0.5, 0.005, 123);
        Oklch mid = Ramp.of(List.of(grey, B), 3, Easing.LINEAR, HueArc.LONGEST).get(1);
        // The grey's hue of 123 is ignored even on the longest arc, so the middle step keeps B's
        // hue of 10.
        assertEquals(10, mid.h(), 1e-9);
        assertEquals(10, Ramp.of(List.of(B, grey), 3, Easing.LINEAR, HueArc.SHORTEST).get(1).h(), 1e-9);
    }

    @Test
    void rampNeedsTwoStopsAndTwoSteps() {
        assertThrows(IllegalArgumentException.class, () -> Ramp.of(List.of(A), 5, Easing.LINEAR, HueArc.SHORTEST));
        // A ramp with a single step is rejected.
        assertThrows(IllegalArgumentException.class, () -> Ramp.of(List.of(A, B), 1, Easing.LINEAR, HueArc.SHORTEST));
    }

    @Test
    void easingsFixTheEndsAndBendTheMiddle() {
        for (Easing e : Easing.values()) {
            assertEquals(0, e.apply(0), 1e-12, e.name());
            assertEquals(1, e.apply(1), 1e-12, e.name());
        }
        assertEquals(0.5, Easing.LINEAR.apply(0.5), 1e-12);
        assertEquals(0.5, Easing.SMOOTH.apply(0.5), 1e-12);
        // 3t² − 2t³ at t = 0.25 is 0.1875 − 0.03125 = 0.15625.
        assertEquals(0.15625, Easing.SMOOTH.apply(0.25), 1e-12);
        assertEquals(0.25, Easing.EASE_IN.apply(0.5), 1e-12);
        assertEquals(0.75, Easing.EASE_OUT.apply(0.5), 1e-12);
    }

    @Test
    void hueArcsTurnEitherWay() {
        assertEquals(20, HueArc.SHORTEST.turn(350, 10), 1e-9);
        assertEquals(-20, HueArc.SHORTEST.turn(10, 350), 1e-9);
        // At exactly half a turn, SHORTEST goes negative and LONGEST goes positive.
        assertEquals(-180, HueArc.SHORTEST.turn(0, 180), 1e-9);
        assertEquals(-340, HueArc.LONGEST.turn(350, 10), 1e-9);
        assertEquals(270, HueArc.LONGEST.turn(90, 0), 1e-9);
        assertEquals(180, HueArc.LONGEST.turn(0, 180), 1e-9);
        // Equal hues make LONGEST turn a full circle.
        assertEquals(360, HueArc.LONGEST.turn(40, 40), 1e-9);
    }
}
