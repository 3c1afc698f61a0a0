/*
 * Checks that Harmony.colours turns a seed's hue through the harmony's slots, or steps lightness
 * for MONOCHROMATIC. Also checks that Generator.targets spreads lightness around the seed,
 * shuffles it and nudges hues with the random generator it is given. The LOWEST generator returns
 * the bottom of every range, which makes the shuffle and nudge predictable.
 */
package dev.dorlafen.core.palette;

import static org.junit.jupiter.api.Assertions.*;

import dev.dorlafen.core.color.Harmony;
import dev.dorlafen.core.color.Oklch;
import java.util.List;
import java.util.Random;
import java.util.random.RandomGenerator;
import org.junit.jupiter.api.Test;

/** Harmonies and the palette targets generated from them. */
class GeneratorTest {

    private static double[] hues(List<Oklch> colours) {
        return colours.stream().mapToDouble(Oklch::h).toArray();
    }

    @Test
    void harmoniesTurnTheSeedHueAndCycle() {
        Oklch seed = new Oklch(0.6, 0.1, 100);
        List<Oklch> triadic = Harmony.TRIADIC.colours(seed, 5);
        // Adding 0, 120 and 240 to 100 gives 100, 220 and 340. A fifth colour repeats the cycle
        // from the start.
        assertArrayEquals(new double[]{100, 220, 340, 100, 220}, hues(triadic), 1e-9);
        assertTrue(triadic.stream().allMatch(c -> c.l() == 0.6 && c.c() == 0.1));
        assertThrows(IllegalArgumentException.class, () -> Harmony.SQUARE.colours(seed, 0));
    }

    @Test
    void monochromaticStepsLightness() {
        Oklch seed = new Oklch(0.6, 0.1, 100);
        List<Oklch> mono = Harmony.MONOCHROMATIC.colours(seed, 4);
        // Four monochromatic steps run from 0.2 to 0.95, 0.25 apart.
        assertArrayEquals(new double[]{0.2, 0.45, 0.7, 0.95}, mono.stream().mapToDouble(Oklch::l).toArray(), 1e-12);
        assertTrue(mono.stream().allMatch(c -> c.inGamut() && c.h() == 100 && c.c() <= 0.1));
        assertEquals(List.of(seed), Harmony.MONOCHROMATIC.colours(seed, 1));
    }

    /** Always swaps with position 0 and nudges hues by the lowest amount, -5. */
    private static final RandomGenerator LOWEST = new RandomGenerator() {
        // nextLong is the one abstract method. The other two are overridden so that bounded draws
        // return their lower end.
        @Override public long nextLong() { return 0; }
        @Override public int nextInt(int bound) { return 0; }
        @Override public double nextDouble(double origin, double bound) { return origin; }
    };

    @Test
    void targetsSpreadLightnessAndJitterHues() {
        Oklch seed = new Oklch(0.5, 0.05, 40);
        List<Oklch> t = Generator.targets(seed, Harmony.TRIADIC, 4, LOWEST);
        // Lightness 0.25..0.75 in four steps, shuffled by swaps (3,0), (2,0), (1,0).
        double third = 0.5 / 3;
        // The unshuffled steps are 0.25, 0.417, 0.583 and 0.75. Swapping 3 with 0 gives 0.75,
        // 0.417, 0.583, 0.25. Swapping 2 with 0 gives 0.583, 0.417, 0.75, 0.25. Swapping 1 with 0
        // gives the expected order.
        assertArrayEquals(new double[]{0.25 + third, 0.25 + 2 * third, 0.75, 0.25},
                t.stream().mapToDouble(Oklch::l).toArray(), 1e-12);
        // The triadic hues 40, 160, 280 and 40 each drop by 5.
        assertArrayEquals(new double[]{35, 155, 275, 35}, hues(t), 1e-9);
        assertTrue(t.stream().allMatch(c -> c.inGamut() && c.c() <= 0.05 + 1e-12));
        // Near the top the range is clamped to 0.65..0.95; one colour sits in its middle.
        assertEquals(0.8, Generator.targets(new Oklch(0.9, 0.05, 40), Harmony.TRIADIC, 1, new Random(7))
                .getFirst().l(), 1e-12);
    }
}
