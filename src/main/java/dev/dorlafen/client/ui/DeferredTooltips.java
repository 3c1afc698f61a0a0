package dev.dorlafen.client.ui;

import java.util.List;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5481;

/**
 * Tooltips deferred to the end of the frame, so they draw above everything else.
 * A widget calls one of the setters while it is rendered and the tooltip is drawn
 * later (see {@link Hud#render}).
 *
 * <p>Single slot, last one wins.
 */
@Environment(EnvType.CLIENT)
public final class DeferredTooltips {

    /**
     * One slot only: a second setter call in the same frame replaces the first, so the last widget
     * rendered wins.
     */
    private static Consumer<class_332> pending;

    private DeferredTooltips() {
    }

    /** Tooltip from already-ordered lines. */
    public static void text(class_327 font, List<? extends class_5481> lines, int x, int y) {
        // The lambda keeps the arguments, but draws into whichever context is later passed to
        // draw.
        pending = g -> g.method_51447(font, lines, x, y);
    }

    /** Tooltip from a single text. */
    public static void text(class_327 font, class_2561 line, int x, int y) {
        pending = g -> g.method_51438(font, line, x, y);
    }

    /** Tooltip from a list of texts. */
    public static void components(class_327 font, List<class_2561> lines, int x, int y) {
        pending = g -> g.method_51434(font, lines, x, y);
    }

    /** Draw the pending tooltip, if any, and clear it. */
    public static void draw(class_332 g) {
        // Take and clear before running, so a reentrant render cannot draw it twice.
        Consumer<class_332> tooltip = pending;
        pending = null;
        if (tooltip != null) {
            tooltip.accept(g);
        }
    }
}
