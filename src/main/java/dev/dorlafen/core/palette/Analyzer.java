package dev.dorlafen.core.palette;

import dev.dorlafen.core.color.Badge;
import dev.dorlafen.core.color.Harmony;
import dev.dorlafen.core.color.Oklab;
import dev.dorlafen.core.color.Oklch;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks a finished palette for common problems: its lightness range, its
 * hues against the nearest harmony, its chroma, its textures and its size.
 *
 * <p>Each finding may carry a suggested colour and a filter that would address
 * it; nothing here changes the palette itself.
 */
public final class Analyzer {
    private Analyzer() {}

    /** How much a finding matters. */
    public enum Severity {
        /** Worth looking at. */
        INFO,
        /** Almost certainly not what was intended. */
        WARNING,
    }

    /**
     * One finding: its translation key, how much it matters, and optionally a
     * colour and a filter that would address it.
     */
    public record Finding(String key, Severity severity, Oklch suggestedTarget, String suggestedFilter) {}

    /**
     * Not read anywhere in this class; the keys below are spelled out in full.
     */
    private static final String PREFIX = "dorlafen.analysis.";

    public static final String NARROW_RANGE = "dorlafen.analysis.narrow_range";
    public static final String LIGHTNESS_GAP = "dorlafen.analysis.lightness_gap";
    public static final String NO_DARKS = "dorlafen.analysis.no_darks";
    public static final String NO_HIGHLIGHTS = "dorlafen.analysis.no_highlights";
    public static final String HUES_STRAY = "dorlafen.analysis.hues_stray";

    public static final String NO_ACCENT = "dorlafen.analysis.no_accent";
    public static final String TOO_SATURATED = "dorlafen.analysis.too_saturated";
    public static final String ACCENT_CONTRAST = "dorlafen.analysis.accent_contrast";
    public static final String TOO_BUSY = "dorlafen.analysis.too_busy";
    public static final String TEXTURE_JUMP = "dorlafen.analysis.texture_jump";
    public static final String TOO_SMALL = "dorlafen.analysis.too_small";
    public static final String TOO_LARGE = "dorlafen.analysis.too_large";

    /** Every key a finding can have. */
    public static final List<String> KEYS = List.of(
            NARROW_RANGE, LIGHTNESS_GAP, NO_DARKS, NO_HIGHLIGHTS, HUES_STRAY,
            NO_ACCENT, TOO_SATURATED, ACCENT_CONTRAST, TOO_BUSY, TEXTURE_JUMP,
            TOO_SMALL, TOO_LARGE);

    /** The filter a finding points at; empty for none. */
    public static final String DARKER = "darker";
    public static final String LIGHTER = "lighter";
    public static final String ACCENT = "accent";
    public static final String GRAINY = "grainy";
    public static final String NO_FILTER = "";

    /** Bounds for the lightness of a suggested colour. */
    private static final double MIN_L = 0.2;
    private static final double MAX_L = 0.95;

    /** A lightness span below this is narrow; the suggestion moves the cast this far. */
    private static final double NARROW = 0.25;
    private static final double WIDEN_BY = 0.30;

    /** A jump in lightness between neighbouring colours larger than this is a gap. */
    private static final double GAP = 0.3;

    /** If even the darkest colour is lighter than this, the palette has no darks. */
    private static final double DARK_BELOW = 0.40;
    /**
     * The lightness suggested when the palette has no darks.
     */
    private static final double DARK = 0.25;
    /** If even the lightest colour is darker than this, the palette has no highlights. */
    private static final double HIGHLIGHT_ABOVE = 0.70;
    /**
     * The lightness suggested when the palette has no highlights.
     */
    private static final double HIGHLIGHT = 0.85;

    /**
     * How far, in degrees, a colour may stand from the nearest harmony slot
     * before it counts as stray, and the step of the search for that harmony.
     */
    private static final double HUE_TOLERANCE = 20.0;
    private static final double HUE_SEARCH_STEP = 0.5;

    /** The least chroma that counts as an accent. */
    private static final double ACCENT_FROM = 0.04;
    /** The chroma suggested for a missing accent. */
    private static final double ACCENT_CHROMA = 0.15;
    /** Chroma above this counts as saturated. */
    private static final double SATURATED_FROM = 0.12;
    /**
     * The chroma suggested when too many colours are saturated.
     */
    private static final double MUTED_CHROMA = 0.04;
    /**
     * An accent within this lightness of the cast stands out too little, and the suggestion moves
     * it ACCENT_MOVE away.
     */
    private static final double ACCENT_NEAR = 0.10;
    private static final double ACCENT_MOVE = 0.25;

    /** Palettes with fewer colours than SMALL or more than LARGE get a finding. */
    private static final int SMALL = 3;
    private static final int LARGE = 12;

    /**
     * The findings for a palette, given each colour and the texture badge of
     * the block it comes from.
     *
     * @throws IllegalArgumentException when the two lists differ in size
     */
    public static List<Finding> analyse(List<Oklch> colours, List<Badge> badges) {
        // Checked before the empty case, so an empty colour list with badges still throws.
        if (colours.size() != badges.size()) throw new IllegalArgumentException("Each colour needs one badge");
        List<Finding> out = new ArrayList<>();
        int n = colours.size();
        // An empty palette gets only this finding, because everything below reads the first
        // colour.
        if (n == 0) return List.of(new Finding(TOO_SMALL, Severity.INFO, null, NO_FILTER));

        // Sorted ascending, so index 0 is the darkest and n - 1 the lightest.
        double[] lightness = colours.stream().mapToDouble(Oklch::l).sorted().toArray();
        double darkest = lightness[0], lightest = lightness[n - 1];
        Oklch cast = cast(colours);

        if (lightest - darkest < NARROW) {
            // Widen towards whichever side has more room: 0.575 is the middle of MIN_L..MAX_L.
            boolean lighter = cast.l() < 0.575;
            // For example, a cast at 0.5 is suggested at 0.8, and one at 0.7 at 0.4.
            double l = Math.clamp(cast.l() + (lighter ? WIDEN_BY : -WIDEN_BY), MIN_L, MAX_L);
            out.add(new Finding(NARROW_RANGE, Severity.WARNING, cast.withL(l), lighter ? LIGHTER : DARKER));
        }

        // The widest jump between neighbouring lightnesses; a colour in its middle fills it.
        int widest = 1;
        // The loop starts at 2 because widest already holds the pair 0 and 1. With sorted values
        // 0.2, 0.3 and 0.7, the widest gap is 0.4 at index 2, and the suggested colour sits at
        // 0.5.
        for (int i = 2; i < n; i++)
            if (lightness[i] - lightness[i - 1] > lightness[widest] - lightness[widest - 1]) widest = i;
        // n > 1 must be tested first: with one colour, index 1 is past the end of the array.
        if (n > 1 && lightness[widest] - lightness[widest - 1] > GAP)
            out.add(new Finding(LIGHTNESS_GAP, Severity.INFO,
                    cast.withL((lightness[widest] + lightness[widest - 1]) / 2), NO_FILTER));

        if (darkest > DARK_BELOW)
            out.add(new Finding(NO_DARKS, Severity.INFO, cast.withL(DARK), DARKER));
        if (lightest < HIGHLIGHT_ABOVE)
            out.add(new Finding(NO_HIGHLIGHTS, Severity.INFO, cast.withL(HIGHLIGHT), LIGHTER));

        // Near-grey colours have no meaningful hue, so only the others are fitted to a harmony.
        List<Oklch> chromatic = colours.stream().filter(c -> c.c() >= 0.03).toList();
        // With no colour of chroma 0.03 or more, no hue check is made.
        if (!chromatic.isEmpty()) {
            Fit fit = nearestHarmony(chromatic);
            // Both values are in degrees, from 0 to 180.
            if (fit.worst > HUE_TOLERANCE)
                out.add(new Finding(HUES_STRAY, Severity.INFO, cast.withHue(fit.missingHue), NO_FILTER));
        }

        // Ends as the colour with the most chroma; on a tie, the earliest wins.
        Oklch accent = colours.getFirst();
        int saturated = 0;
        for (Oklch c : colours) {
            if (c.c() > accent.c()) accent = c;
            if (c.c() > SATURATED_FROM) saturated++;
        }
        boolean hasAccent = accent.c() >= ACCENT_FROM;
        if (!hasAccent)
            out.add(new Finding(NO_ACCENT, Severity.INFO, cast.withC(ACCENT_CHROMA), ACCENT));
        // More than half, so 3 saturated colours out of 5 trigger this, and 2 out of 4 do not.
        if (saturated * 2 > n)
            out.add(new Finding(TOO_SATURATED, Severity.INFO, cast.withC(MUTED_CHROMA), NO_FILTER));

        // A single colour is its own cast, so it is never reported as lacking contrast.
        if (hasAccent && n > 1 && Math.abs(accent.l() - cast.l()) < ACCENT_NEAR) {
            // Move the accent away from the cast, and the other way if that side has no room.
            boolean lighter = accent.l() >= cast.l();
            // For example, an accent at 0.8 over a cast at 0.75 would move to 1.05, past MAX_L, so
            // it moves down to 0.55 instead.
            if (lighter ? accent.l() + ACCENT_MOVE > MAX_L : accent.l() - ACCENT_MOVE < MIN_L) lighter = !lighter;
            double l = Math.clamp(accent.l() + (lighter ? ACCENT_MOVE : -ACCENT_MOVE), MIN_L, MAX_L);
            out.add(new Finding(ACCENT_CONTRAST, Severity.INFO, accent.withL(l), ACCENT));
        }

        int flat = 0, grainy = 0, busy = 0;
        for (Badge b : badges) {
            switch (b) {
                case FLAT -> flat++;
                case GRAINY -> grainy++;
                case BUSY -> busy++;
                // Other badges count towards n but towards no texture.
                default -> { }
            }
        }
        if (busy * 2 > n)
            out.add(new Finding(TOO_BUSY, Severity.INFO, cast, GRAINY));
        // Flat and busy textures with nothing grainy between them.
        if (flat > 0 && busy > 0 && grainy == 0)
            out.add(new Finding(TEXTURE_JUMP, Severity.INFO, cast, GRAINY));

        if (n < SMALL)
            out.add(new Finding(TOO_SMALL, Severity.INFO, null, NO_FILTER));
        if (n > LARGE)
            out.add(new Finding(TOO_LARGE, Severity.INFO, null, NO_FILTER));
        // The returned list cannot be modified.
        return List.copyOf(out);
    }

    /**
     * What the colours have in common, as one colour: the mean lightness and
     * chroma, and the hue of the mean a and b.
     */
    private static Oklch cast(List<Oklch> colours) {
        double l = 0, c = 0, a = 0, b = 0;
        // Needs at least one colour; analyse returns early for an empty palette.
        Oklch loudest = colours.getFirst();
        for (Oklch colour : colours) {
            Oklab lab = colour.oklab();
            l += colour.l();
            c += colour.c();
            a += lab.a();
            b += lab.b();
            if (colour.c() > loudest.c()) loudest = colour;
        }
        int n = colours.size();

        // The hue comes out of the mean of a and b rather than a mean of hue
        // angles, which would wrap around the circle. When a and b cancel out to
        // almost nothing, the hue of the colour with the most chroma is used.
        Oklch mean = new Oklab(0, a / n, b / n).oklch();
        // The mean chroma is the mean of each colour's own chroma, not the length of the mean a
        // and b.
        return new Oklch(l / n, c / n, mean.c() >= 0.001 ? mean.h() : loudest.h());
    }

    /** How far the worst colour stands from its nearest harmony slot, and the hue of the emptiest slot. */
    private record Fit(double worst, double missingHue) {}

    /**
     * Tries every harmony at every base hue in steps of HUE_SEARCH_STEP, and keeps the one whose
     * worst colour lies least far from its nearest slot. On a tie, the first harmony and base
     * found win.
     */
    private static Fit nearestHarmony(List<Oklch> chromatic) {
        double best = Double.POSITIVE_INFINITY;
        double bestBase = 0;
        Harmony bestHarmony = Harmony.MONOCHROMATIC;

        for (Harmony harmony : Harmony.values()) {
            double[] offsets = harmony.offsets();
            // Find the base hue at which this harmony's worst-fitting colour fits best
            for (double base = 0; base < 360; base += HUE_SEARCH_STEP) {
                double fitForBase = 0;
                for (Oklch c : chromatic) {
                    // 180 degrees is as far apart as two hues can be.
                    double nearest = 180;
                    for (double offset : offsets) {
                        nearest = Math.min(nearest, apart(c.h(), base + offset));
                    }
                    fitForBase = Math.max(fitForBase, nearest);
                    // This base can no longer beat the best found so far, so the remaining colours
                    // are skipped.
                    if (fitForBase >= best) break;
                }
                if (fitForBase < best) {
                    best = fitForBase;
                    bestBase = base;
                    bestHarmony = harmony;
                }
            }
        }

        // The slot of the best harmony that lies furthest from any colour is the missing hue.
        double worstHue = bestBase, worstFit = -1;
        for (double offset : bestHarmony.offsets()) {
            double fit = 180;
            for (Oklch c : chromatic) fit = Math.min(fit, apart(c.h(), bestBase + offset));
            // The hue is base + offset as it stands and is not brought back into 0..360.
            if (fit > worstFit) { worstFit = fit; worstHue = bestBase + offset; }
        }

        return new Fit(best, worstHue);
    }

    private static double apart(double a, double b) {
        // Shortest distance on the circle, from 0 to 180.
        return Math.abs(HueArc.SHORTEST.turn(a, b));
    }
}
