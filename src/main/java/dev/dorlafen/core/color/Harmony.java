package dev.dorlafen.core.color;

import java.util.ArrayList;
import java.util.List;

/**
 * A palette whose every hue is a fixed offset from a seed around the wheel.  Offsets are
 * applied to hue only, so the seed's own lightness and chroma carry through.
 *
 * <p>Except one: {@link #MONOCHROMATIC} keeps the seed's hue and chroma and steps through
 * lightness instead.
 */
public enum Harmony {
    SIMILAR(0, 15, -15),
    ANALOGOUS(0, 30, -30),
    COMPLEMENTARY(0, 180),
    SPLIT_COMPLEMENTARY(0, 150, 210),
    TRIADIC(0, 120, 240),
    TETRADIC(0, 60, 180, 240),
    SQUARE(0, 90, 180, 270),
    MONOCHROMATIC(0);

    /** The darkest lightness a monochromatic palette uses. */
    public static final double MIN_LIGHTNESS = 0.20;

    /** The lightest lightness a monochromatic palette uses. */
    public static final double MAX_LIGHTNESS = 0.95;

    private final double[] offsets;

    Harmony(double... offsets) {
        this.offsets = offsets;
    }

    /** The offsets from the seed, degrees. */
    public double[] offsets() {
        // A clone is returned so callers cannot alter the array shared by every use of the
        // constant.
        return offsets.clone();
    }

    /** {@code count} colours of this harmony, cycling through the offsets. */
    public List<Oklch> colours(Oklch seed, int count) {
        if (count < 1) throw new IllegalArgumentException("count must be at least 1");
        List<Oklch> out = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // With a count of one, MONOCHROMATIC takes the else branch and returns the seed
            // unchanged and unclipped.
            if (this == MONOCHROMATIC && count > 1) {
                // Evenly spaced lightness from MIN_LIGHTNESS to MAX_LIGHTNESS, clipped into gamut.
                double l = MIN_LIGHTNESS + (MAX_LIGHTNESS - MIN_LIGHTNESS) * i / (count - 1);
                out.add(seed.withL(l).clipped());
            } else {
                // Offsets repeat, so TRIADIC with a count of 5 gives 0, 120, 240, 0, 120. The hue
                // wraps into [0, 360) in Oklch, and gamut is not checked.
                out.add(seed.withHue(seed.h() + offsets[i % offsets.length]));
            }
        }
        return out;
    }
}
