package dev.dorlafen.core.color;

/**
 * Ways of measuring how far apart two colours are.  Each metric answers in its own units;
 * {@link #justNoticeable()} gives the size of one just-noticeable difference in those units.
 */
public enum Metric {

    /** Euclidean distance in OKLAB. */
    OKLAB(0.02),

    /** CIEDE2000 colour difference in Lab. */
    CIEDE2000(1.0),

    /** CIE76: Euclidean distance in Lab. */
    CIE76(2.3),

    /** Euclidean distance between sRGB channel values. */
    SRGB(8.0),

    /** OKLAB distance between the nearest map colours of each colour. */
    MAP_COLOR(0.02);

    private final double justNoticeable;

    Metric(double justNoticeable) {
        this.justNoticeable = justNoticeable;
    }

    /** The distance between the colours, in this metric's own units. */
    public double distance(Color a, Color b) {
        return switch (this) {
            case OKLAB -> a.oklab().distance(b.oklab());
            case CIEDE2000 -> ciede2000(a.lab(), b.lab());
            case CIE76 -> cie76(a.lab(), b.lab());
            case SRGB -> {
                int dr = a.red() - b.red(), dg = a.green() - b.green(), db = a.blue() - b.blue();
                // Channels are ints from 0 to 255, so the sum of squares is at most 195075 and
                // cannot overflow.
                yield Math.sqrt(dr * dr + dg * dg + db * db);
            }
            // Both colours are snapped first, so two colours with the same nearest map colour are
            // at distance zero.
            case MAP_COLOR -> MapColors.oklab(MapColors.nearest(a))
                    .distance(MapColors.oklab(MapColors.nearest(b)));
        };
    }

    /** The distance one just-noticeable difference is, in the units {@link #distance} answers in. */
    public double justNoticeable() {
        return justNoticeable;
    }

    /** CIE76: the straight line in Lab. */
    public static double cie76(Lab a, Lab b) {
        double dl = a.l() - b.l(), da = a.a() - b.a(), db = a.b() - b.b();
        return Math.sqrt(dl * dl + da * da + db * db);
    }

    private static final double POW_25_7 = Math.pow(25, 7);

    /** The CIEDE2000 colour difference. */
    public static double ciede2000(Lab a, Lab b) {
        double c1 = Math.hypot(a.a(), a.b()), c2 = Math.hypot(b.a(), b.b());
        double meanC7 = Math.pow((c1 + c2) / 2, 7);
        // g stretches a∗ more as mean chroma falls, nearly doubling it near grey and leaving it
        // almost unchanged at high chroma.
        double g = 0.5 * (1 - Math.sqrt(meanC7 / (meanC7 + POW_25_7)));
        double a1 = (1 + g) * a.a(), a2 = (1 + g) * b.a();
        double c1p = Math.hypot(a1, a.b()), c2p = Math.hypot(a2, b.b());
        double h1 = hue(a1, a.b()), h2 = hue(a2, b.b());
        // If either colour has zero chroma, the hue difference is zero and the mean hue is the
        // plain sum.
        boolean grey = c1p * c2p == 0;

        double dL = b.l() - a.l();
        double dC = c2p - c1p;
        double dh = grey ? 0 : h2 - h1;
        // The hue difference is wrapped to the shorter way round, from −180 to 180.
        if (dh > 180) dh -= 360; else if (dh < -180) dh += 360;
        double dH = 2 * Math.sqrt(c1p * c2p) * Math.sin(Math.toRadians(dh / 2));

        double meanL = (a.l() + b.l()) / 2;
        double meanCp = (c1p + c2p) / 2;
        double meanH = h1 + h2;
        if (!grey) {
            // Hues that straddle zero are averaged across the wrap. For example, 350 and 10 sum to
            // 360, differ by 340, and so give a mean of 0.
            if (Math.abs(h1 - h2) <= 180) meanH /= 2;
            else if (meanH < 360) meanH = (meanH + 360) / 2;
            else meanH = (meanH - 360) / 2;
        }

        double t = 1 - 0.17 * cosDegrees(meanH - 30) + 0.24 * cosDegrees(2 * meanH)
                + 0.32 * cosDegrees(3 * meanH + 6) - 0.20 * cosDegrees(4 * meanH - 63);
        double turn = 30 * Math.exp(-Math.pow((meanH - 275) / 25, 2));
        double meanCp7 = Math.pow(meanCp, 7);
        double rc = 2 * Math.sqrt(meanCp7 / (meanCp7 + POW_25_7));
        double offL = (meanL - 50) * (meanL - 50);
        double sL = 1 + 0.015 * offL / Math.sqrt(20 + offL);
        double sC = 1 + 0.045 * meanCp;
        double sH = 1 + 0.015 * meanCp * t;
        double rT = -Math.sin(Math.toRadians(2 * turn)) * rc;

        double l = dL / sL, c = dC / sC, h = dH / sH;
        // rT couples the chroma and hue terms, and it only matters near the blue hues where turn
        // peaks.
        return Math.sqrt(l * l + c * c + h * h + rT * c * h);
    }

    private static double hue(double a, double b) {
        // atan2 of zero is treated as hue zero, matching the grey case in ciede2000.
        if (a == 0 && b == 0) return 0;
        double h = Math.toDegrees(Math.atan2(b, a));
        return h < 0 ? h + 360 : h;
    }

    private static double cosDegrees(double degrees) {
        return Math.cos(Math.toRadians(degrees));
    }
}
