/*
 * Lays out the filter pane row by row with a running y, each row ROW pixels below the last: the
 * optional basics toggles, the tri-state cyclers and toggles, tone, the lightness and chroma range
 * pairs, one row of badge chips, reset, and then one cycler for each namespace the block index
 * reports. Each widget is seeded from the current MatchFilters, so rebuilding the pane shows the
 * current state. Each change writes the new value back and calls MatchState.changed. The final
 * viewport call sets the scrollable content height from where the rows ended.
 */
package dev.dorlafen.client.ui.tabs;

import dev.dorlafen.client.index.BlockIndex;
import dev.dorlafen.client.index.Query;
import dev.dorlafen.client.ui.Bounds;
import dev.dorlafen.client.ui.Widgets;
import dev.dorlafen.core.color.Badge;
import dev.dorlafen.core.color.Tone;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_339;
import net.minecraft.class_5250;
import net.minecraft.class_7919;

/**
 * Builds the shared filter pane: the criteria rows, the badge chips and the
 * per-mod cycles. Every change writes into {@link MatchFilters} and notifies
 * {@link MatchState}; the reset button also runs the caller's {@code afterReset}.
 */
@Environment(EnvType.CLIENT)
final class FilterControls {

    /**
     * Only static helpers; never instantiated.
     */
    private FilterControls() {}

    private static final int ROW = 18;
    private static final int GAP = 2;
    private static final int TEXT = 0xFFE4E9EF;
    private static final int DIM = 0xFF9AA5B3;
    /**
     * A leading entry in the tone list that stands for a null tone, meaning no tone filter.
     */
    private static final String ALL = "all";

    private static class_5250 tr(String key, Object... args) {
        return class_2561.method_43469("match.dorlafen." + key, args);
    }

    /**
     * Builds a translation key from the lower-cased constant name, so Tri ANY under the tri prefix
     * ends in "any".
     */
    private static class_2561 lower(String prefix, Enum<?> value) {
        return class_2561.method_43471(prefix + value.name().toLowerCase(Locale.ROOT));
    }

    /** A fixed label trimmed to the room its column leaves - full text rides the tooltip. */
    private static void filterLabel(Widgets w, int x, int y, int room, class_2561 name) {
        // room is in pixels; the tooltip is attached only when the text was actually shortened.
        String fitted = MatchTab.ellipsis(class_310.method_1551().field_1772, name.getString(), room);
        class_339 label = w.label(x, y + 4, class_2561.method_43470(fitted), TEXT);
        if (!fitted.equals(name.getString()))
            label.method_47400(class_7919.method_47407(name));
    }

    /**
     * Adds the pane's widgets into {@code body}: labels on the left, controls in
     * a right-hand column. {@code basics} adds the full cube, solid and opaque
     * toggles.
     */
    static void build(Widgets w, Bounds body, boolean basics, Runnable afterReset) {
        MatchFilters f = MatchState.filters();
        int x = body.x() + 4;
        // The control column is half the body width, capped at 120, and sits 8 pixels from the
        // right edge. For a body at x 0 that is 300 wide, cw is 120, cx is 172, and each label
        // gets 165 pixels of room.
        int cw = Math.min(120, body.w() / 2);
        int cx = body.right() - cw - 8;
        int y = body.y() + 2;
        // Every tri-state cycler steps through all Tri values in their declared order.
        List<Query.Tri> tris = List.of(Query.Tri.values());
        Function<Query.Tri, class_2561> triName = t -> lower("match.dorlafen.filter.tri.", t);
        if (basics) {
            filterLabel(w, x, y, cx - x - 3, tr("filter.cube"));
            w.toggle(cx, y, cw, null, f.fullCube, v -> {
                f.fullCube = v;
                MatchState.changed();
            }, tr("filter.cube.tip"));
            y += ROW;
            filterLabel(w, x, y, cx - x - 3, tr("filter.solid"));
            w.toggle(cx, y, cw, null, f.solid, v -> {
                f.solid = v;
                MatchState.changed();
            }, tr("filter.solid.tip"));
            y += ROW;
            filterLabel(w, x, y, cx - x - 3, tr("filter.opaque"));
            w.toggle(cx, y, cw, null, f.opaque, v -> {
                f.opaque = v;
                MatchState.changed();
            }, tr("filter.opaque.tip"));
            y += ROW;
        }
        filterLabel(w, x, y, cx - x - 3, tr("filter.same_texture"));
        w.toggle(cx, y, cw, null, f.sameTexture, v -> {
            f.sameTexture = v;
            MatchState.changed();
        }, tr("filter.same_texture.tip"));
        y += ROW;
        filterLabel(w, x, y, cx - x - 3, tr("filter.tinted"));
        w.cycler(cx, y, cw, null, tris, f.tinted, triName, v -> {
            f.tinted = v;
            MatchState.changed();
        }, tr("filter.tinted.tip"));
        y += ROW;
        filterLabel(w, x, y, cx - x - 3, tr("filter.creative_only"));
        w.cycler(cx, y, cw, null, tris, f.creativeOnly, triName, v -> {
            f.creativeOnly = v;
            MatchState.changed();
        }, tr("filter.creative_only.tip"));
        y += ROW;
        filterLabel(w, x, y, cx - x - 3, tr("filter.light"));
        w.cycler(cx, y, cw, null, tris, f.lightSource, triName, v -> {
            f.lightSource = v;
            MatchState.changed();
        }, tr("filter.light.tip"));
        y += ROW;
        filterLabel(w, x, y, cx - x - 3, tr("filter.technical"));
        w.toggle(cx, y, cw, null, f.technical, v -> {
            f.technical = v;
            MatchState.changed();
        }, tr("filter.technical.tip"));
        y += ROW;
        filterLabel(w, x, y, cx - x - 3, tr("filter.block_entity"));
        w.toggle(cx, y, cw, null, f.blockEntityRendered, v -> {
            f.blockEntityRendered = v;
            MatchState.changed();
        }, tr("filter.block_entity.tip"));
        y += ROW;
        filterLabel(w, x, y, cx - x - 3, tr("filter.tone"));
        List<String> tones = new ArrayList<>(List.of(ALL));
        for (Tone t : Tone.values()) tones.add(t.name());
        // The cycler works on strings so that ALL can come before the Tone names; a null tone
        // shows as ALL, and valueOf maps the choice back.
        w.cycler(cx, y, cw, null, tones, f.tone == null ? ALL : f.tone.name(),
            t -> class_2561.method_43471("tone.dorlafen." + t.toLowerCase(Locale.ROOT)), t -> {
                f.tone = t.equals(ALL) ? null : Tone.valueOf(t);
                MatchState.changed();
            }, tr("filter.tone.tip"));
        y += ROW;
        // The two range spinners share the column: the first gets the floor of half, and the
        // second gets the rest, so for cw 121 they are 59 and 60 wide.
        int sw = (cw - GAP) / 2;
        filterLabel(w, x, y, cx - x - 3, tr("filter.lightness"));
        w.spin(cx, y, sw, f.lightnessMin, 0.05, 0, 1, false, v -> {
            f.lightnessMin = v;
            MatchState.changed();
        }).method_47400(class_7919.method_47407(tr("filter.lightness.tip")));
        w.spin(cx + sw + GAP, y, cw - sw - GAP, f.lightnessMax, 0.05, 0, 1, false, v -> {
            f.lightnessMax = v;
            MatchState.changed();
        }).method_47400(class_7919.method_47407(tr("filter.lightness.tip")));
        y += ROW;
        filterLabel(w, x, y, cx - x - 3, tr("filter.chroma"));
        w.spin(cx, y, sw, f.chromaMin, 0.02, 0, 0.4, false, v -> {
            f.chromaMin = v;
            MatchState.changed();
        }).method_47400(class_7919.method_47407(tr("filter.chroma.tip")));
        w.spin(cx + sw + GAP, y, cw - sw - GAP, f.chromaMax, 0.02, 0, 0.4, false, v -> {
            f.chromaMax = v;
            MatchState.changed();
        }).method_47400(class_7919.method_47407(tr("filter.chroma.tip")));
        y += ROW;
        filterLabel(w, x, y, cx - x - 3, tr("filter.badge"));
        int bx = cx;
        for (Badge badge : Badge.values()) {
            class_2561 label = lower("badge.dorlafen.", badge);
            // A click toggles the badge in or out of the required set.
            w.add(new Chip(bx, y, label, () -> f.badges.contains(badge), () -> {
                // remove returns false when the badge was absent, in which case it is added; each
                // click therefore flips membership.
                if (!f.badges.remove(badge)) f.badges.add(badge);
                MatchState.changed();
            })).method_47400(class_7919.method_47407(tr("filter.badge.tip")));
            // The chips are placed left to right in a single row with no wrapping.
            bx += Chip.width(label) + GAP;
        }
        y += ROW;
        class_2561 reset = tr("filter.reset");
        // afterReset runs only after the filters have been reset.
        w.button(cx, y, reset, () -> {
            MatchState.resetFilters();
            afterReset.run();
        }).method_47400(class_7919.method_47407(tr("filter.reset.tip")));
        // The reset button row is 20 pixels tall, taller than a normal row.
        y += 20;
        w.label(x, y + 4, tr("filter.mods"), DIM);
        y += 14;
        for (String namespace : BlockIndex.get().namespaces()) {
            w.label(x, y + 4, class_2561.method_43470(namespace), TEXT);
            // A namespace missing from the map shows as ANY, and choosing ANY removes its key, so
            // the map holds only restrictive entries.
            w.cycler(cx, y, cw, null, tris, f.namespaces.getOrDefault(namespace, Query.Tri.ANY), triName, v -> {
                if (v == Query.Tri.ANY) f.namespaces.remove(namespace);
                else f.namespaces.put(namespace, v);
                MatchState.changed();
            }, tr("filter.mods.tip"));
            y += ROW;
        }
        // The content height runs from the top of the body to the last row, plus a 2-pixel margin.
        w.viewport(body, y - body.y() + 2);
    }
}
