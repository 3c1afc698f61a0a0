package dev.dorlafen.client.ui;

import dev.dorlafen.client.ARGB;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_156;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * The adornments drawn outside tabs: a fading readout of the last click and the
 * hotbar strip with a slot's stored list.  Rendering lives here so {@link ChromaScreen}
 * stays the chrome and {@link Tab} stays the content.
 */
@Environment(EnvType.CLIENT)
public final class Hud {

    private Hud() {
    }

    private static final long STRIP_MS = 5_000;
    private static final long FADE_MS = 600;
    private static final int ABOVE_HOTBAR = 70;

    // --- click readout ---
    private static class_2561 line1;
    private static class_2561 line2;
    private static long readoutUntil;

    /** Two-line readout, shown for {@code seconds}. */
    public static void readout(class_2561 line1, class_2561 line2, int seconds) {
        Hud.line1 = line1;
        Hud.line2 = line2;
        // Long arithmetic keeps large second counts from overflowing; 3 seconds gives now + 3000
        // ms.
        readoutUntil = class_156.method_658() + seconds * 1000L;
    }

    // --- slot strip ---
    private static List<class_1799> slots = List.of();
    private static class_2561 caption;
    private static long stripUntil;

    /** Show the hotbar strip with a slot's stored list (at most nine items). */
    public static void strip(List<class_1799> slots) {
        strip(slots, null);
    }

    /** Same, under an optional caption. */
    public static void strip(List<class_1799> slots, class_2561 caption) {
        // Only the first nine are kept; 12 items show slots 1 to 9.
        Hud.slots = List.copyOf(slots.subList(0, Math.min(9, slots.size())));
        Hud.caption = caption;
        stripUntil = class_156.method_658() + STRIP_MS;
    }

    /** Opacity of a fade ending at {@code until}, over its last {@link #FADE_MS}. */
    private static float fade(long until, long now) {
        // Full opacity until the last 600 ms, then linear to zero: 300 ms left gives 0.5, and a
        // time already passed clamps to 0.
        return Math.clamp((until - now) / (float) FADE_MS, 0, 1);
    }

    /**
     * Drawn last in the frame, above every tab.  Pinned slots draw first, beneath
     * the tooltips, strip and readout.
     */
    public static void render(class_332 g) {
        class_310 mc = class_310.method_1551();
        // Returning here also leaves any pending tooltip in its slot, so it draws on the next
        // frame that gets this far.
        if (mc.field_1690.field_1842) {
            return; // HUD hidden
        }
        // Draw order sets stacking: pinned slots, then tooltips, then strip, then readout, each
        // over the last.
        ChromaScreen.renderPinned(g);

        // Deferred tooltips above the pinned panel.
        DeferredTooltips.draw(g);

        class_327 font = mc.field_1772;
        long now = class_156.method_658();
        int centre = g.method_51421() / 2;
        // y starts 70 px above the bottom edge and moves up as each part is stacked.
        int y = g.method_51443() - ABOVE_HOTBAR;

        // The strip floats just above the hotbar, the readout above it.  Each
        // fades across its own last FADE_MS.
        float strip = fade(stripUntil, now);
        // Frames below 5% opacity are skipped rather than drawn nearly invisible.
        if (strip > 0.05F && !slots.isEmpty()) {
            // Icons sit 20 px apart from centre - 88, so nine 16 px icons end at centre + 88,
            // inside the 182 px backdrop.
            y -= 18;
            g.method_25294(centre - 91, y - 1, centre + 91, y + 17,
                    ARGB.multiplyAlpha(Theme.SCRIM, strip));
            for (int i = 0; i < slots.size(); i++) {
                Widgets.blockIcon(g, slots.get(i), centre - 88 + i * 20, y);
            }
            // Walking backwards while moving up puts slot 1's name on top; empty stacks get no
            // line.
            for (int i = slots.size() - 1; i >= 0; i--) {
                if (slots.get(i).method_7960()) {
                    continue;
                }
                class_2561 name = class_2561.method_43469("hud.dorlafen.slot",
                        i + 1, slots.get(i).method_7964());
                y -= font.field_2000;
                g.method_25294(centre - 91, y - 1, centre + 91, y + font.field_2000 - 1,
                        ARGB.multiplyAlpha(Theme.SCRIM, strip));
                g.method_27534(font, name, centre, y, ARGB.multiplyAlpha(0xFFFFFFFF, strip));
            }
            // The caption goes above every slot name.
            if (caption != null) {
                y -= font.field_2000;
                g.method_25294(centre - 91, y - 1, centre + 91, y + font.field_2000 - 1,
                        ARGB.multiplyAlpha(Theme.SCRIM, strip));
                g.method_27534(font, caption, centre, y, ARGB.multiplyAlpha(0xFFC8CED6, strip));
            }
            y -= 4;
        }

        float readout = fade(readoutUntil, now);
        if (readout > 0.05F && line1 != null) {
            int w = Math.max(font.method_27525(line1), font.method_27525(line2)) + 8;
            // Room for two lines plus a 4 px gap, above the strip when the strip is visible.
            y -= 2 * font.field_2000 + 4;
            int left = centre - w / 2;
            int right = centre + w / 2;
            g.method_25294(left, y - 2, right, y + 2 * font.field_2000 + 2,
                    ARGB.multiplyAlpha(Theme.SCRIM, readout));
            g.method_27534(font, line1, centre, y,
                    ARGB.multiplyAlpha(0xFFFFFFFF, readout));
            g.method_27534(font, line2, centre, y + font.field_2000 + 1,
                    ARGB.multiplyAlpha(0xFFC8CED6, readout));
        }
    }
}
