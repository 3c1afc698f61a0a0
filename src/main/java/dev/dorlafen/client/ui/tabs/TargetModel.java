package dev.dorlafen.client.ui.tabs;

import dev.dorlafen.client.ColourFormat;
import dev.dorlafen.core.color.Color;
import dev.dorlafen.core.color.Oklch;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * The tab's target colour plus the HSV, HSL and OKLCH representations derived from it.
 *
 * <ul>
 *   <li>A <b>degenerate channel is carried across</b> — a grey keeps its hue, so editing one
 *       representation does not reset the hue in the others.</li>
 *   <li>The <b>OKLCH text comes from the stored state</b>, not the round-tripped colour.</li>
 * </ul>
 */
@Environment(EnvType.CLIENT)
public final class TargetModel {
    public static final double CHROMA_MAX = 0.4;
    // Hue is held below 360, which is the same angle as 0.
    public static final double HUE_MAX = 359.99;

    private static final double GREY_CHROMA = 1e-4;

    private Color colour;
    private float[] hsv;
    private float[] hsl;
    private Oklch lch;

    public TargetModel(Color initial) { setColour(initial); }

    public Color colour() { return colour; }
    public float[] hsv() { return hsv.clone(); }
    public float[] hsl() { return hsl.clone(); }
    public Oklch lch() { return lch; }

    /** Replaces the colour and recomputes every representation. */
    public void setColour(Color c) {
        colour = c;
        hsv = hsvOf(c);
        hsl = hslOf(c);
        lch = lchOf(c);
    }

    /** Sets the colour from clamped HSV, keeping those values as given and deriving the rest. */
    public void setHsv(float h, float s, float v) {
        // Hue may be kept as 360 here; Color wraps it to 0, so the stored value and the colour
        // still agree.
        hsv = new float[]{Math.clamp(h, 0f, 360f), Math.clamp(s, 0f, 1f), Math.clamp(v, 0f, 1f)};
        colour = Color.fromHsv(hsv[0], hsv[1], hsv[2]);
        hsl = hslOf(colour);
        lch = lchOf(colour);
    }

    /** Sets the colour from clamped HSL, keeping those values as given and deriving the rest. */
    public void setHsl(float h, float s, float l) {
        hsl = new float[]{Math.clamp(h, 0f, 360f), Math.clamp(s, 0f, 1f), Math.clamp(l, 0f, 1f)};
        colour = Color.fromHsl(hsl[0], hsl[1], hsl[2]);
        hsv = hsvOf(colour);
        lch = lchOf(colour);
    }

    /** Sets the colour from clamped OKLCH, keeping those values as given even where the colour
     *  itself has to be clipped into gamut. */
    public void setLch(Oklch to) {
        // Hue stops at HUE_MAX rather than 360, unlike setHsv and setHsl, so a hue of 360 is
        // stored as 359.99.
        lch = new Oklch(Math.clamp(to.l(), 0, 1), Math.clamp(to.c(), 0, CHROMA_MAX), Math.clamp(to.h(), 0, HUE_MAX));
        colour = Color.ofOklch(lch);
        hsv = hsvOf(colour);
        hsl = hslOf(colour);
    }

    // HSV keeps the previous hue when saturation or value is 0.
    private float[] hsvOf(Color c) {
        float[] next = c.hsv();
        // The fields are null only while the constructor's setColour runs, so the first colour
        // keeps its own computed hue.
        if (hsv != null && (next[1] == 0 || next[2] == 0)) next[0] = hsv[0];
        return next;
    }

    // HSL keeps the hue at saturation 0 and the saturation at lightness 0 or 1.
    private float[] hslOf(Color c) {
        float[] next = c.hsl();
        if (hsl == null) return next;
        if (next[1] == 0) next[0] = hsl[0];
        // At lightness 0 or 1 every saturation gives the same black or white, so the earlier
        // saturation is kept.
        if (next[2] == 0 || next[2] == 1) next[1] = hsl[1];
        return next;
    }

    // Below GREY_CHROMA the OKLCH hue is noise, so the stored one survives.
    private Oklch lchOf(Color c) {
        Oklch next = c.oklch();
        return lch != null && next.c() < GREY_CHROMA ? next.withHue(lch.h()) : next;
    }

    public String hex() { return colour.hex(); }

    public String rgbText() { return colour.red() + "," + colour.green() + "," + colour.blue(); }

    public String hslText() {
        // Reads the colour's own HSL rather than the stored state, so a grey prints hue 0, not its
        // carried hue.
        float[] hsl = colour.hsl();
        // Rounding can reach 360, as from 359.6, and % 360 prints that as 0.
        return Math.round(hsl[0]) % 360 + "," + Math.round(hsl[1] * 100) + "," + Math.round(hsl[2] * 100);
    }

    public String oklchText() {
        // substring(1) drops the leading zero of a chroma under 1: 0.1234 prints as .123, which
        // numbers() reads back.
        return String.format(Locale.ROOT, "%.2f", lch.l()) + ","
            + String.format(Locale.ROOT, "%.3f", lch.c()).substring(1) + ","
            + Math.round(lch.h()) % 360;
    }

    public String text(ColourFormat format) {
        return switch (format) {
            case OKLCH -> oklchText();
            case RGB -> rgbText();
            case HSL -> hslText();
        };
    }

    /** Applies {@code text} as a value in {@code format}; {@code false} leaves the target untouched. */
    public boolean type(ColourFormat format, String text) {
        return switch (format) {
            case OKLCH -> typeOklch(text);
            case RGB -> typeRgb(text);
            case HSL -> typeHsl(text);
        };
    }

    public boolean typeHex(String text) {
        String s = text.trim();
        if (s.startsWith("#")) s = s.substring(1);
        if (!s.matches("[0-9a-fA-F]{6}")) return false;
        setColour(Color.ofRgb(Integer.parseInt(s, 16)));
        return true;
    }

    public boolean typeRgb(String text) {
        double[] n = numbers(text);
        // The range checks come before packing, so no channel spills into its neighbour's bits;
        // 255.4 rounds to 255.
        if (n == null || !within(n[0], 255) || !within(n[1], 255) || !within(n[2], 255)) return false;
        setColour(Color.ofRgb(((int) Math.round(n[0]) << 16) | ((int) Math.round(n[1]) << 8) | (int) Math.round(n[2])));
        return true;
    }

    public boolean typeHsl(String text) {
        double[] n = numbers(text);
        if (n == null || !within(n[0], 360) || !within(n[1], 100) || !within(n[2], 100)) return false;
        // Saturation and lightness are typed as percentages: 50 becomes 0.5.
        setColour(Color.fromHsl((float) n[0], (float) (n[1] / 100), (float) (n[2] / 100)));
        return true;
    }

    public boolean typeOklch(String text) {
        double[] n = numbers(text);
        // A typed hue of 360 passes here and setLch stores it as HUE_MAX.
        if (n == null || !within(n[0], 1) || !within(n[1], CHROMA_MAX) || !within(n[2], 360)) return false;
        setLch(new Oklch(n[0], n[1], n[2]));
        return true;
    }

    private static boolean within(double v, double max) { return v >= 0 && v <= max; }

    /** Three number tokens — up to three digits, an optional fraction of up to three digits, an
     *  optional trailing {@code %} or {@code °} — separated by whitespace, commas, semicolons or
     *  slashes; {@code null} when the text is not three such numbers. */
    private static double[] numbers(String text) {
        String[] parts = text.trim().toLowerCase(Locale.ROOT).split("[\\s,;/]+");
        if (parts.length != 3) return null;
        double[] out = new double[3];
        for (int i = 0; i < 3; i++) {
            // Only one trailing unit sign is removed, so 50%% fails the pattern below.
            String p = parts[i].replaceAll("[%°]$", "");
            // Signs and exponents fail here, so negatives never reach the range checks, which
            // still see values up to 999.999.
            if (!p.matches("\\d{1,3}(\\.\\d{1,3})?|\\.\\d{1,3}")) return null;
            out[i] = Double.parseDouble(p);
        }
        return out;
    }
}
