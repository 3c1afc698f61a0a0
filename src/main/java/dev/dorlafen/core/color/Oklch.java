package dev.dorlafen.core.color;

/**
 * A colour in OKLCH: OKLAB's lightness, with chroma and hue as polar coordinates.  Hue is
 * in degrees, normalised to [0, 360).
 */
public record Oklch(double l, double c, double h) {

    public Oklch {
        // Java's % keeps the sign, so −30 stays −30 here and becomes 330 on the next line.
        h %= 360;
        if (h < 0) h += 360;
        // A tiny negative angle plus 360 can round up to exactly 360.
        if (h >= 360) h = 0;
    }

    public Oklab oklab() {
        double r = Math.toRadians(h);
        return new Oklab(l, c * Math.cos(r), c * Math.sin(r));
    }

    /**
     * The degrees are normalised by the constructor, so 370 becomes 10.
     */
    public Oklch withHue(double degrees) { return new Oklch(l, c, degrees); }

    public Oklch withL(double l) { return new Oklch(l, c, h); }

    public Oklch withC(double c) { return new Oklch(l, c, h); }

    /** Whether the colour is displayable in the sRGB gamut. */
    public boolean inGamut() {
        return oklab().inGamut();
    }

    /**
     * A displayable colour of the same hue: lightness clamped to [0, 1], then chroma reduced
     * by bisection until the colour is in gamut.
     */
    public Oklch clipped() {
        if (inGamut()) return this;
        // The bisection assumes zero chroma at the clamped lightness is in gamut, making it a safe
        // lower bound.
        Oklch grey = new Oklch(Math.clamp(l, 0, 1), 0, h);
        double low = 0, high = c;
        // Forty halvings narrow chroma to within c / 2^40.
        for (int i = 0; i < 40; i++) {
            double mid = (low + high) / 2;
            if (grey.withC(mid).inGamut()) low = mid; else high = mid;
        }
        // low only ever moves to in-gamut values, so the result is on the displayable side.
        return grey.withC(low);
    }

}
