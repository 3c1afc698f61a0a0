package dev.dorlafen.core.palette;

/**
 * Which way round the hue circle to go between two hues: the shorter or the
 * longer arc.
 */
public enum HueArc {
    SHORTEST,
    LONGEST;

    /** Signed degrees from {@code from} to {@code to} along this arc. */
    public double turn(double from, double to) {
        // The shortest signed turn, in [-180, 180).
        var shortest = ((to - from) % 360 + 540) % 360 - 180;
        if (this == LONGEST) {
            // The other way round: 90 becomes -270, -180 becomes 180, and 0 a full turn, 360.
            return shortest > 0 ? shortest - 360 : shortest + 360;
        }
        return shortest;
    }
}
