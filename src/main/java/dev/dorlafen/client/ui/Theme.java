package dev.dorlafen.client.ui;

import dev.dorlafen.client.ModSettings;
import dev.dorlafen.client.ThemeChoice;
import dev.dorlafen.core.color.Color;
import dev.dorlafen.core.color.Oklab;
import dev.dorlafen.core.color.Oklch;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * All the colours of the Studio's own UI, in one place.
 *
 * <p>The palette is derived from a single base colour chosen by the theme setting. Every role is
 * written as a colour on the default palette; for other bases its lightness is placed at the same
 * relative position between the base and the derived ink, and it is then moved until it meets a
 * minimum contrast against what it is read on.
 *
 * <p>The default theme keeps every colour exactly as written.
 */
@Environment(EnvType.CLIENT)
public final class Theme {
    private Theme() {}

    // Base colours of the built-in themes.

    /** The Studio's own palette. */
    public static final int DEFAULT_BASE = 0x101317;

    /** A warmer dark. */
    public static final int WARM_BASE = 0x1C1612;

    /** The light vanilla-style base. */
    public static final int VANILLA_BASE = 0xC6C6C6;

    /** A grey dark base. */
    public static final int DARK_BASE = 0x535353;

    /** The fixed border used by the vanilla theme. */
    private static final int VANILLA_BORDER = 0x555555;

    /** Bases with an Oklab lightness below this get light ink; the rest get dark ink. */
    static final double LIGHT_FROM = 0.5635;

    /** The contrast the ink has to reach against the base (WCAG AAA for body text). */
    static final double TEXT_CONTRAST = 7.0;

    /** The contrast marks, surfaces and secondary text have to reach (WCAG AA). */
    static final double MARK_CONTRAST = 4.5;

    /** The default palette's ink, whose lightness is the reference the other roles are scaled from. */
    private static final int DEFAULT_TEXT = 0xE4E9EF;

    /** The default palette's base and ink lightness, read from the colours it was written as. */
    private static final double DEFAULT_BASE_L = Color.ofRgb(DEFAULT_BASE).oklab().l();
    private static final double DEFAULT_TEXT_L = Color.ofRgb(DEFAULT_TEXT).oklab().l();

    /** A fixed translucent black dimming layer. */
    public static final int SCRIM = 0x90000000;
    /**
     * Fixed, never recomputed by derive(), so these look the same on every theme.
     */
    public static final int LIT = 0xFF2F5D8A;
    public static final int LIT_HOVER = 0xFF3F78B0;
    public static final int ON_LIT = 0xFFFFFFFF;
    /** Marks an invalid input field. */
    public static final int FIELD_BAD = 0xFFFF6B6B;

    /** Fixed colours for item tooltip lines, which are not themed. */
    public static final int TIP_DIM = 0x9AA5B3;
    public static final int TIP_GREYED = 0x4E5560;
    public static final int TIP_TINT = 0x6FC45A;
    public static final int TIP_SWAPPED = 0xFFB84D;

    // The derived roles, recomputed by derive() whenever the theme changes.

    /** The base, nearly opaque. */
    public static int WINDOW;
    /** The base, half transparent. */
    public static int BACKING;

    public static int WELL, PANEL, BAR, HOVER, SELECTED;
    public static int CHIP, CHIP_OFF;
    public static int TOOL, TOOL_OFF, TOOL_LIT;
    public static int CONTROL, CONTROL_HOVER, CONTROL_OFF;
    public static int DANGER;

    public static int BORDER;
    /** Pure white on a dark theme, pure black on a light one. */
    public static int STRONG;
    public static int TEXT, SOFT, DIM, GREYED, CHIP_GREYED;
    /** Accent and status colours; {@link #ACCENT} and {@link #FAIR} share one value. */
    public static int ACCENT, HIGHLIGHT, GOOD, FAIR, BAD, INFO;

    /**
     * The theme and custom colour the palette was last derived for; null until the first sync().
     */
    private static ThemeChoice shownTheme;
    private static String shownCustom;

    private static Oklab base;
    private static Oklab ink;
    private static int baseRgb;
    /**
     * Set from the base lightness and possibly flipped in derive(); decides which way the ink and
     * marks are moved.
     */
    private static boolean dark;
    private static boolean asWritten;

    static {
        // Static initialisers run in text order, so this runs after DEFAULT_BASE_L and
        // DEFAULT_TEXT_L are set. at() divides by their difference, so moving this block above
        // them would break every derived role.
        sync();
    }

    /**
     * Follows the settings, and re-derives the palette only when the theme or custom colour has
     * changed since the last call.
     */
    public static void sync() {
        // shownTheme and shownCustom start null, so the first call always derives.
        // ModSettings.customColour must not be null here, or equals throws.
        if (ModSettings.theme == shownTheme && ModSettings.customColour.equals(shownCustom)) return;
        shownTheme = ModSettings.theme;
        shownCustom = ModSettings.customColour;

        derive(
            base(shownTheme, shownCustom),
            shownTheme == ThemeChoice.VANILLA ? VANILLA_BORDER
                // Negative: no fixed border, derive one from the palette.
                : -1,
            // The default theme is kept exactly as written.
            shownTheme == ThemeChoice.DEFAULT
        );
    }

    /** The base colour of a theme; an unparsable custom colour falls back to the default base. */
    public static int base(ThemeChoice theme, String custom) {
        return switch (theme) {
            case DEFAULT -> DEFAULT_BASE;
            case WARM -> WARM_BASE;
            case VANILLA -> VANILLA_BASE;
            case DARK -> DARK_BASE;
            case CUSTOM -> {
                try {
                    yield Color.fromHex(custom).rgb();
                } catch (IllegalArgumentException e) {
                    yield DEFAULT_BASE;
                }
            }
        };
    }

    static void derive(int rgb, int border, boolean asWritten) {
        // Read by place(), surface(), text() and mark(), which all return the written colour
        // unchanged while this is set.
        Theme.asWritten = asWritten;
        // Alpha is dropped so WINDOW and BACKING can OR in their own alpha.
        baseRgb = rgb & 0x00FFFFFF;
        base = Color.ofRgb(baseRgb).oklab();

        dark = base.l() < LIGHT_FROM;
        // If the extreme ink on this side cannot reach the mark contrast, use the other side.
        if (contrast(inkAt(dark ? 1.0 : 0.0), baseRgb) < MARK_CONTRAST) dark = !dark;
        // Walk the ink's lightness away from the base until it reaches the text contrast.
        double t = dark ? DEFAULT_TEXT_L : 0.2;
        // Steps of 0.01, up on a dark base and down on a light one. The clamp pins t at 0 or 1,
        // which ends the loop even if 7:1 is never met, leaving the extreme ink.
        while (contrast(inkAt(t), baseRgb) < TEXT_CONTRAST && t > 0 && t < 1) {
            t = Math.clamp(t + (dark ? 0.01 : -0.01), 0, 1);
        }
        // Must be set before the roles below, since place() interpolates toward it.
        ink = Color.ofRgb(inkAt(t)).oklab();

        // Must be assigned before any surface(), which tests its contrast against TEXT.
        TEXT = asWritten ? opaque(DEFAULT_TEXT) : opaque(inkAt(t));
        STRONG = dark ? 0xFFFFFFFF : 0xFF000000;

        WINDOW = 0xF0000000 | baseRgb;
        BACKING = 0x80000000 | baseRgb;

        // Surfaces, each darkened if needed until the text reads on it.
        WELL = surface(0x0B0D10, false);
        PANEL = surface(0x161A20, false);
        BAR = surface(0x1B2027, false);
        HOVER = surface(0x222830, false);
        SELECTED = surface(0x2C343E, false);
        CHIP = surface(0x262C34, false);
        CHIP_OFF = surface(0x1B1F25, false);
        TOOL = surface(0x2A3038, false);
        TOOL_OFF = surface(0x1A1D22, false);
        // Tinted surfaces keep their own hue and chroma instead of the base's.
        TOOL_LIT = surface(0x3F5670, true);
        CONTROL = surface(0x3A424D, false);
        CONTROL_HOVER = surface(0x55606E, false);
        CONTROL_OFF = surface(0x22262C, false);
        DANGER = surface(0xB3403A, true);

        // Any negative border, such as the -1 that sync() passes, means a derived one at the same
        // position as CONTROL.
        BORDER = border >= 0 ? opaque(border) : opaque(place(0x3A424D, at(0x3A424D), false));
        // Secondary text, lightened if needed until it reads on the base and the given surfaces.
        SOFT = text(0xC8CED6, PANEL, CHIP, CONTROL);
        // Comes after the surfaces because it is checked against WELL, PANEL and the rest.
        DIM = text(0x9AA5B3, WELL, PANEL, BAR, HOVER, SELECTED);
        // Greyed text is placed without any contrast check.
        GREYED = opaque(place(0x4E5560, at(0x4E5560), false));
        CHIP_GREYED = opaque(place(0x5A626E, at(0x5A626E), false));

        // Marks are checked only against the base, not against the surfaces.
        ACCENT = FAIR = mark(0xFFB84D);
        HIGHLIGHT = mark(0x8EC2F2);
        GOOD = mark(0x5BD06A);
        BAD = mark(0xE5534B);
        INFO = mark(0x6E8CB5);
    }

    private static int opaque(int rgb) { return 0xFF000000 | rgb; }

    private static int inkAt(double t) {
        // The ink keeps the base's a/b, so only lightness differs from the base.
        return Color.of(new Oklab(t, base.a(), base.b())).rgb();
    }

    /**
     * Where a colour sits between the default palette's base (0) and its ink (1), by Oklab
     * lightness.
     */
    private static double at(int written) {
        double l = Color.ofRgb(written).oklab().l();
        // For example, at(DEFAULT_BASE) is 0 and at(DEFAULT_TEXT) is 1. 0x0B0D10 is darker in
        // every channel than the default base, so WELL gets a negative t and lands on the far side
        // of the base from the ink.
        return (l - DEFAULT_BASE_L) / (DEFAULT_TEXT_L - DEFAULT_BASE_L);
    }

    /**
     * Places a colour at position {@code t} between the current base and ink.
     *
     * <p>The lightness is interpolated between base and ink. A tinted colour keeps its own a/b;
     * otherwise a/b are interpolated between base and ink as well.
     */
    private static int place(int written, double t, boolean tinted) {
        // The default theme is kept as it was written.
        if (asWritten) return written;
        // A t below 0 or above 1 extrapolates past the base or the ink, so lightness is clamped to
        // 0–1; a/b are not.
        double l = Math.clamp(base.l() + t * (ink.l() - base.l()), 0, 1);
        Oklab own = Color.ofRgb(written).oklab();
        return Color.of(tinted
            ? new Oklab(l, own.a(), own.b())
            : new Oklab(l, base.a() + t * (ink.a() - base.a()), base.b() + t * (ink.b() - base.b()))
        ).rgb();
    }

    /**
     * A surface placed on the current palette, moved toward the base until {@link #TEXT} on it
     * reaches {@link #MARK_CONTRAST}.
     */
    private static int surface(int written, boolean tinted) {
        double t = at(written);
        int c = place(written, t, tinted);
        // Stops at t = -1, one full base-to-ink span past the base, even if the contrast is never
        // reached.
        while (!asWritten && t > -1.0 && contrast(c, TEXT) < MARK_CONTRAST) {
            c = place(written, t -= 0.02, tinted);
        }
        return opaque(c);
    }

    /**
     * A text colour placed on the current palette, moved toward the ink until it reads on the base
     * and on every given background.
     */
    private static int text(int written, int... on) {
        double t = at(written);
        int c = place(written, t, false);
        // Capped at t = 1, the ink itself, so the loop ends even if some background never reaches
        // 4.5:1.
        while (!asWritten && t < 1.0 && !reads(c, on)) {
            t = Math.min(1.0, t + 0.02);
            c = place(written, t, false);
        }
        return opaque(c);
    }

    /** Whether a colour reaches {@link #MARK_CONTRAST} against the base and every given background. */
    private static boolean reads(int c, int[] on) {
        if (contrast(c, baseRgb) < MARK_CONTRAST) return false;
        for (int background : on) {
            if (contrast(c, background) < MARK_CONTRAST) return false;
        }
        return true;
    }

    /**
     * A colour for a mark, with its lightness moved away from the base until it reads on it. Hue
     * and chroma are kept.
     */
    private static int mark(int written) {
        if (asWritten) return opaque(written);
        Oklch c = Color.ofRgb(written).oklch();
        double l = c.l();
        int rgb = written;
        // Starts from the written colour as is. Steps of 0.02 in Oklch lightness, lighter on a
        // dark palette and darker on a light one, ending at 0 or 1 if the contrast is never met.
        while (contrast(rgb, baseRgb) < MARK_CONTRAST && l > 0 && l < 1) {
            l = Math.clamp(l + (dark ? 0.02 : -0.02), 0, 1);
            rgb = Color.ofOklch(c.withL(l)).rgb();
        }
        return opaque(rgb);
    }

    /** {@link #STRONG} at the given alpha. */
    public static int veil(int alpha) { return (alpha << 24) | (STRONG & 0x00FFFFFF); }

    /** Black on a dark theme, white on a light one, at the given alpha. */
    public static int sink(int alpha) { return (alpha << 24) | (dark ? 0x000000 : 0xFFFFFF); }

    /** Whether the current palette is dark. */
    public static boolean shadowed() { return dark; }

    /** The WCAG 2.1 contrast ratio of two colours. */
    public static double contrast(int a, int b) {
        double la = luminance(a);
        double lb = luminance(b);
        // Symmetric in its arguments and ranges from 1 to 21. White on black is (1 + 0.05) / (0 +
        // 0.05) = 21.
        return (Math.max(la, lb) + 0.05) / (Math.min(la, lb) + 0.05);
    }

    /** Relative luminance, from linearised sRGB channels. */
    private static double luminance(int rgb) {
        // The alpha byte is masked off, so ARGB and plain RGB values give the same luminance.
        return 0.2126 * linear((rgb >> 16) & 0xFF)
            + 0.7152 * linear((rgb >> 8) & 0xFF)
            + 0.0722 * linear(rgb & 0xFF);
    }

    private static double linear(int channel) {
        double v = channel / 255.0;
        // The sRGB decoding curve: linear below 0.04045 and a 2.4 power above. Channel 255 gives
        // 1.0 and channel 0 gives 0.
        return v <= 0.04045 ? v / 12.92 : Math.pow((v + 0.055) / 1.055, 2.4);
    }
}
