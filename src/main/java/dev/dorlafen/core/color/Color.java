package dev.dorlafen.core.color;

/**
 * An sRGB colour, packed as {@code 0xRRGGBB}, with its OKLAB and CIE LAB forms derived lazily.
 *
 * <p>Equality is the packed RGB, and {@link #hashCode} <em>is</em> that int, so the two agree.
 */
public final class Color {
    /** How far out of {@code [0, 1]} a linear channel may drift and still count as displayable —
     *  a guard against floating-point rounding, so greys are not reported out of gamut. */
    private static final double GAMUT_SLACK = 1e-4;

    /** The sRGB decoding curve as a table, from an 8-bit channel to linear light. */
    private static final double[] LINEAR = new double[256];

    // D65 reference white in CIE XYZ, used by lab().
    private static final double WHITE_X = 0.95047, WHITE_Y = 1.0, WHITE_Z = 1.08883;

    private final int rgb;
    private final boolean inGamut;

    // Derived lazily and cached.
    private Oklab oklab;
    private Lab lab;

    static {
        for (int i = 0; i < 256; i++) {
            double v = i / 255.0;
            // The sRGB decoding curve with its 0.04045 knee; 128 gives about 0.216. The table
            // spares a pow on every lookup.
            LINEAR[i] = v <= 0.04045 ? v / 12.92 : Math.pow((v + 0.055) / 1.055, 2.4);
        }
    }

    private Color(int rgb, boolean inGamut) {
        // Masking here keeps red() below 256 and makes equality and hashCode ignore alpha or any
        // higher bits.
        this.rgb = rgb & 0xFFFFFF;
        this.inGamut = inGamut;
    }

    /** The colour of a packed {@code 0xRRGGBB}; higher bits are ignored. */
    public static Color ofRgb(int rgb) { return new Color(rgb, true); }

    /** A colour given in OKLAB, placed on screen by {@linkplain Oklch#clipped clipping} when it is
     *  outside the display's gamut and reported so via {@link #inGamut()}. */
    public static Color of(Oklab lab) {
        double[] linear = lab.toLinear();
        // Only in-gamut results are flagged true; the clipped fallback below is flagged false so
        // callers can tell it from an exact match.
        if (inGamut(linear)) return new Color(pack(linear), true);

        // Outside the gamut, clip in OKLCH.
        return new Color(pack(lab.oklch().clipped().oklab().toLinear()), false);
    }

    /** Placed as {@link #of(Oklab)} places any OKLAB. */
    public static Color ofOklch(Oklch lch) { return of(lch.oklab()); }

    /** The colour a six-digit hex string names, with or without a leading {@code #}; surrounding
     *  whitespace is ignored. Throws {@link IllegalArgumentException} on anything else. */
    public static Color fromHex(String s) {
        if (s == null) throw new IllegalArgumentException("No colour given");
        String digits = s.strip();
        if (digits.startsWith("#")) digits = digits.substring(1);
        // The length is checked first, so the loop reads exactly six characters; Character.digit
        // also accepts non-ASCII digits such as fullwidth ones.
        if (digits.length() != 6) throw new IllegalArgumentException("Not a hex colour: " + s);
        int rgb = 0;
        for (int i = 0; i < 6; i++) {
            int d = Character.digit(digits.charAt(i), 16);
            if (d < 0) throw new IllegalArgumentException("Not a hex colour: " + s);
            rgb = (rgb << 4) | d;
        }
        return ofRgb(rgb);
    }

    /** The colour hue {@code h} (degrees), saturation {@code s} and value {@code v} name, rounded to the display. */
    public static Color fromHsv(float h, float s, float v) {
        float c = v * s;
        return ofHueChroma(h, c, v - c);
    }

    /** The colour hue {@code h} (degrees), saturation {@code s} and lightness {@code l} name, rounded to the display. */
    public static Color fromHsl(float h, float s, float l) {
        float c = (1f - Math.abs(2f * l - 1f)) * s;
        return ofHueChroma(h, c, l - c / 2f);
    }

    private static Color ofHueChroma(float h, float c, float m) {
        // Java's % keeps the sign, so the double modulo maps any hue into [0, 360): -30 becomes
        // 330, sector 5.5.
        float sector = ((h % 360f) + 360f) % 360f / 60f;
        float x = c * (1f - Math.abs(sector % 2f - 1f));
        float r, g, b;
        // Default covers sector 5 and a sector that rounds up to 6; there x is 0, giving the hue-0
        // colour.
        switch ((int) sector) {
            case 0 -> {
                r = c;
                g = x;
                b = 0;
            }
            case 1 -> {
                r = x;
                g = c;
                b = 0;
            }
            case 2 -> {
                r = 0;
                g = c;
                b = x;
            }
            case 3 -> {
                r = 0;
                g = x;
                b = c;
            }
            case 4 -> {
                r = x;
                g = 0;
                b = c;
            }
            default -> {
                r = c;
                g = 0;
                b = x;
            }
        }
        return ofRgb(channel(r + m) << 16 | channel(g + m) << 8 | channel(b + m));
    }

    private static int channel(double encoded) {
        // Clamped before rounding, so channels pushed out of range by HSV or HSL land on 0 or 255;
        // 0.5 gives 128.
        return (int) Math.round(Math.clamp(encoded, 0.0, 1.0) * 255.0);
    }

    /** The sRGB identity, {@code 0x00RRGGBB}. */
    public int rgb() { return rgb; }

    public int red() { return rgb >> 16; }

    public int green() { return rgb >> 8 & 0xFF; }

    public int blue() { return rgb & 0xFF; }

    public Oklab oklab() {
        Oklab o = oklab;
        if (o == null) oklab = o = Oklab.ofLinear(LINEAR[red()], LINEAR[green()], LINEAR[blue()]);
        return o;
    }

    public Oklch oklch() {
        return oklab().oklch();
    }

    /** CIE LAB under D65, via XYZ.
     *
     * @see dev.dorlafen.core.color.Oklab#distance(Oklab) */
    public Lab lab() {
        Lab v = lab;
        if (v == null) {
            double r = LINEAR[red()], g = LINEAR[green()], b = LINEAR[blue()];
            double fx = labCurve((0.4124564 * r + 0.3575761 * g + 0.1804375 * b) / WHITE_X);
            double fy = labCurve((0.2126729 * r + 0.7151522 * g + 0.0721750 * b) / WHITE_Y);
            double fz = labCurve((0.0193339 * r + 0.1191920 * g + 0.9503041 * b) / WHITE_Z);
            lab = v = new Lab(116 * fy - 16, 500 * (fx - fy), 200 * (fy - fz));
        }
        return v;
    }

    private static double labCurve(double t) {
        // 0.008856… and 903.296… are the CIE break constants (6/29)³ and (29/3)³.
        return t > 0.008856451679035631 ? Math.cbrt(t) : (903.2962962962963 * t + 16) / 116;
    }

    /** {@code {hue in degrees, saturation, value}}; the hue is 0 where saturation is 0. */
    public float[] hsv() {
        float r = red() / 255f, g = green() / 255f, b = blue() / 255f;
        float max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
        return new float[]{hue(r, g, b, max, min), max == 0 ? 0f : (max - min) / max, max};
    }

    /** {@code {hue in degrees, saturation, lightness}}; the hue is 0 where saturation is 0. */
    public float[] hsl() {
        float r = red() / 255f, g = green() / 255f, b = blue() / 255f;
        float max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
        float l = (max + min) / 2f;
        // max == min also covers a lightness of 0 or 1, so the divisor is never 0 when it is used.
        float s = max == min ? 0f : (max - min) / (1f - Math.abs(2f * l - 1f));
        return new float[]{hue(r, g, b, max, min), s, l};
    }

    private static float hue(float r, float g, float b, float max, float min) {
        if (max == min) {
            return 0;
        }
        float d = max - min;
        // Red wins ties, then green: (255, 255, 0) takes the red branch and gives 60.
        float h = max == r ? (g - b) / d : max == g ? (b - r) / d + 2 : (r - g) / d + 4;
        h *= 60;
        // Only the red branch can go negative, when blue exceeds green; adding 360 wraps it.
        return h < 0 ? h + 360 : h;
    }

    /** {@code #RRGGBB} in upper case. */
    public String hex() { return String.format("#%06X", rgb); }

    /** {@code false} when the colour was requested outside what the display can show, and
     *  {@link #rgb()} is its clipped neighbour ({@link #of}). */
    public boolean inGamut() { return inGamut; }

    /** This colour multiplied channel by channel with the packed {@code tint}, in encoded sRGB. */
    public Color tinted(int tint) {
        return ofRgb(tint(rgb, tint));
    }

    /** The packed-int form of {@link #tinted}; the alpha of {@code argb} is kept. */
    static int tint(int argb, int tint) {
        // Adding 127 before dividing by 255 rounds to nearest, so a channel multiplied by 255
        // comes back unchanged.
        int r = ((argb >> 16 & 0xFF) * (tint >> 16 & 0xFF) + 127) / 255;
        int g = ((argb >> 8 & 0xFF) * (tint >> 8 & 0xFF) + 127) / 255;
        int b = ((argb & 0xFF) * (tint & 0xFF) + 127) / 255;
        return argb & 0xFF000000 | r << 16 | g << 8 | b;
    }

    /** The linear-light value of an 8-bit sRGB channel. */
    static double linear(int channel) { return LINEAR[channel]; }

    static boolean inGamut(double[] linear) {
        // Written as a negation so a NaN channel counts as out of gamut.
        for (double v : linear) if (!(v >= -GAMUT_SLACK && v <= 1 + GAMUT_SLACK)) return false;
        return true;
    }

    static int pack(double[] linear) {
        return encode(linear[0]) << 16 | encode(linear[1]) << 8 | encode(linear[2]);
    }

    private static int encode(double linear) {
        double v = Math.clamp(linear, 0.0, 1.0);
        // Clamping first keeps pow off negatives; 0.0031308 is the sRGB encoding knee where the
        // linear segment meets the curve.
        return channel(v <= 0.0031308 ? v * 12.92 : 1.055 * Math.pow(v, 1 / 2.4) - 0.055);
    }

    @Override public boolean equals(Object o) { return o instanceof Color c && c.rgb == rgb; }

    @Override public int hashCode() { return rgb; }

    @Override public String toString() { return hex(); }
}
