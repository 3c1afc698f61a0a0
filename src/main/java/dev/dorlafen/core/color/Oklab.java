package dev.dorlafen.core.color;

/**
 * A colour in OKLAB: perceptual lightness and two opponent axes.
 */
public record Oklab(double l, double a, double b) {

    private static final double ACHROMATIC = 1e-6;

    /** The same colour in cylindrical form.  A greyscale colour has no hue, which is here zero. */
    public Oklch oklch() {
        double c = Math.hypot(a, b);
        // Below this chroma, hue is only rounding noise, so it is pinned to zero.
        if (c < ACHROMATIC) return new Oklch(l, c, 0);
        // atan2 gives −180 to 180 degrees. The Oklch constructor wraps negatives into [0, 360).
        return new Oklch(l, c, Math.toDegrees(Math.atan2(b, a)));
    }

    /** Euclidean distance in OKLAB. */
    public double distance(Oklab o) {
        double dl = l - o.l, da = a - o.a, db = b - o.b;
        return Math.sqrt(dl * dl + da * da + db * db);
    }

    /** The colour with the given CIE XYZ coordinates. */
    public static Oklab ofXyz(double x, double y, double z) {
        double l = 0.8189330101 * x + 0.3618667424 * y - 0.1288597137 * z;
        double m = 0.0329845436 * x + 0.9293118715 * y + 0.0361456387 * z;
        double s = 0.0482003018 * x + 0.2643662691 * y + 0.6338517070 * z;
        return ofCones(l, m, s);
    }

    static Oklab ofLinear(double r, double g, double b) {
        double l = 0.4122214708 * r + 0.5363325363 * g + 0.0514459929 * b;
        double m = 0.2119034982 * r + 0.6806995451 * g + 0.1073969566 * b;
        double s = 0.0883024619 * r + 0.2817188376 * g + 0.6299787005 * b;
        return ofCones(l, m, s);
    }

    private static Oklab ofCones(double l, double m, double s) {
        // cbrt keeps the sign of negative cone responses from out-of-gamut input, whereas a
        // fractional pow would give NaN.
        double l3 = Math.cbrt(l), m3 = Math.cbrt(m), s3 = Math.cbrt(s);
        return new Oklab(
                0.2104542553 * l3 + 0.7936177850 * m3 - 0.0040720468 * s3,
                1.9779984951 * l3 - 2.4285922050 * m3 + 0.4505937099 * s3,
                0.0259040371 * l3 + 0.7827717662 * m3 - 0.8086757660 * s3);
    }

    /** Linear RGB, possibly outside the sRGB cube. */
    double[] toLinear() {
        double l3 = l + 0.3963377774 * a + 0.2158037573 * b;
        double m3 = l - 0.1055613458 * a - 0.0638541728 * b;
        double s3 = l - 0.0894841775 * a - 1.2914855480 * b;
        // Cubing undoes the cube root taken in ofCones.
        double lc = l3 * l3 * l3, mc = m3 * m3 * m3, sc = s3 * s3 * s3;
        // Components can fall below 0 or above 1. Color.inGamut judges that.
        return new double[]{
                +4.0767416621 * lc - 3.3077115913 * mc + 0.2309699292 * sc,
                -1.2684380046 * lc + 2.6097574011 * mc - 0.3413193965 * sc,
                -0.0041960863 * lc - 0.7034186147 * mc + 1.7076147010 * sc};
    }

    /** Whether the colour lies inside the sRGB gamut. */
    public boolean inGamut() {
        return Color.inGamut(toLinear());
    }
}
