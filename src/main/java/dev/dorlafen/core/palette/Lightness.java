package dev.dorlafen.core.palette;

import dev.dorlafen.core.color.Harmony;
import dev.dorlafen.core.color.Oklch;

import java.util.List;

/**
 * Shades of a single colour.
 */
public final class Lightness {
    private Lightness() {}

    /**
     * {@code count} shades of the seed, from the monochromatic harmony; a
     * single shade is the seed itself, clipped.
     *
     * @param seed    the colour to shade
     * @param count   how many shades
     */
    public static List<Oklch> shades(Oklch seed, int count) {
        // A count of 1 is handled here rather than by the harmony.
        if (count == 1) return List.of(seed.clipped());

        // Every other count, including zero or negative ones, goes straight to the harmony.
        return Harmony.MONOCHROMATIC.colours(seed, count);
    }
}
