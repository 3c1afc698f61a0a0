package dev.dorlafen.core.color;

/**
 * Directional brightness factors for block faces: full on top, darker on the sides,
 * darkest underneath.
 */
public final class Shading {

    private Shading() {
    }

    public static final double TOP = 1.0;
    public static final double NORTH_SOUTH = 0.8;
    public static final double EAST_WEST = 0.6;
    public static final double BOTTOM = 0.5;

    /** The multiplier for a face, {@link Face#ANY} serving as the unshaded origin. */
    public static double factor(Face f) {
        return switch (f) {
            case UP, ANY -> TOP;
            case NORTH, SOUTH -> NORTH_SOUTH;
            case WEST, EAST -> EAST_WEST;
            case DOWN -> BOTTOM;
        };
    }

    /** The colour as the face wears it. */
    public static Color apply(Color c, Face f) {
        return scale(c, factor(f));
    }

    /** The colour as it is before the face darkened it, channels capped at 255. */
    public static Color remove(Color c, Face f) {
        // Dividing can exceed 255. For example, 200 on a DOWN face becomes 400 and is capped, so
        // remove is not always the inverse of apply.
        return scale(c, 1.0 / factor(f));
    }

    private static Color scale(Color c, double by) {
        // Only the RGB bits are built. Any alpha of the input is not carried over.
        return Color.ofRgb(channel(c.red() * by) << 16 | channel(c.green() * by) << 8
                | channel(c.blue() * by));
    }

    private static int channel(double v) {
        // The value is rounded to the nearest integer before the cap, so 254.6 becomes 255.
        return (int) Math.min(255, Math.round(v));
    }
}
