package dev.dorlafen.core.palette;

import dev.dorlafen.core.color.Harmony;
import dev.dorlafen.core.color.Oklch;

import java.util.ArrayList;
import java.util.List;
import java.util.random.RandomGenerator;

/**
 * Target colours for a new palette: the hues a harmony gives, each at its own
 * lightness around the seed, in shuffled order.
 */
public final class Generator {
    private Generator() {}

    /** The width of the lightness range the colours are spread over, centred on the seed. */
    public static final double LIGHTNESS_RANGE = 0.5;
    /** How far, in degrees, each hue is nudged at random. */
    public static final double HUE_JITTER = 5.0;


    /**
     * The target colours for a palette of {@code count} blocks.
     */
    public static List<Oklch> targets(Oklch seed, Harmony h, int count, RandomGenerator r) {
        // The harmony must give at least count colours, since one is read for each index.
        List<Oklch> hues = h.colours(seed, count);

        // Evenly spaced lightnesses around the seed's, clamped to 0.2..0.95,
        // then shuffled so lightness does not follow hue order.
        double low = Math.clamp(seed.l() - LIGHTNESS_RANGE / 2, 0.2, 0.95);
        // A seed at 0.9 gives 0.65 to 0.95 here, because 1.15 is clamped, so the spread narrows
        // near the ends.
        double high = Math.clamp(seed.l() + LIGHTNESS_RANGE / 2, 0.2, 0.95);
        double[] lightnesses = new double[count];
        for (int i = 0; i < count; i++)
            lightnesses[i] = count == 1 ? (low + high) / 2 : low + (high - low) * i / (count - 1);
        // A Fisher–Yates shuffle: each position swaps with a random one at or below it.
        for (int i = count - 1; i > 0; i--) {
            int j = r.nextInt(i + 1);
            double swap = lightnesses[i]; lightnesses[i] = lightnesses[j]; lightnesses[j] = swap;
        }

        List<Oklch> out = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // The upper bound is exclusive, so the nudge lies in [-5, 5).
            double nudge = r.nextDouble(-HUE_JITTER, HUE_JITTER);
            out.add(new Oklch(lightnesses[i], seed.c(), hues.get(i).h() + nudge).clipped());
        }
        return out;
    }
}
