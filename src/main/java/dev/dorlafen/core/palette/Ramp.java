package dev.dorlafen.core.palette;

import dev.dorlafen.core.color.Oklch;

import java.util.ArrayList;
import java.util.List;

/**
 * Gradients through OKLCH: the ramps a palette grows from.
 *
 * <p>Every function here is pure. Stops and results are perceptual colors.
 */
public final class Ramp {

    /** Chroma below this is grey: it has no real hue, so it must not steer a ramp. */
    public static final double ACHROMATIC = 0.01;

    private Ramp() {}

    /** {@code steps} colors spread over the stops by the easing, hues turning along the given arc. */
    public static List<Oklch> of(List<Oklch> stops, int steps, Easing e, HueArc arc) {
        if (stops.size() < 2) {
            throw new IllegalArgumentException("A gradient needs at least two stops");
        }
        if (steps < 2) {
            throw new IllegalArgumentException("A gradient needs at least two steps");
        }
        int stretches = stops.size() - 1;
        List<Oklch> out = new ArrayList<>(steps);
        for (int i = 0; i < steps; i++) {
            // Clamped so an easing that overshoots cannot pick a stretch outside the stops.
            double along = Math.clamp(e.apply(i / (double) (steps - 1)), 0.0, 1.0) * stretches;
            // The last step lands on along == stretches (2.0 with three stops); the min keeps it
            // on the final pair with t = 1, rather than reading one stop past the end.
            int stretch = Math.min((int) along, stretches - 1);
            out.add(between(stops.get(stretch), stops.get(stretch + 1), along - stretch, arc));
        }
        return out;
    }

    private static Oklch between(Oklch a, Oklch b, double t, HueArc arc) {
        // At the ends the stop itself comes back, so its hue stays exact.
        if (t <= 0) {
            return a;
        }
        if (t >= 1) {
            return b;
        }
        boolean greyA = a.c() < ACHROMATIC;
        boolean greyB = b.c() < ACHROMATIC;
        // A grey stop has no hue to hold: the ramp takes the other end's and does not turn.
        double from = greyA && !greyB ? b.h() : a.h();
        // With both ends grey, from is a's hue and nothing turns; lightness and chroma still
        // blend.
        double turn = greyA || greyB ? 0 : arc.turn(a.h(), b.h());
        return new Oklch(
                a.l() + (b.l() - a.l()) * t,
                a.c() + (b.c() - a.c()) * t,
                from + turn * t);
    }
}
