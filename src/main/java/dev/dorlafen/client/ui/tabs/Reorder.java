package dev.dorlafen.client.ui.tabs;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Drop arithmetic for drag-to-reorder, kept apart from the widgets that use it.
 *
 * <p>A drop lands in a <em>gap</em>: a boundary between items, {@code 0} before the first and
 * {@code count} after the last. {@link #target} turns that gap into the index the item ends at.
 */
@Environment(EnvType.CLIENT)
final class Reorder {
    private Reorder() {}

    /** The gap nearest to {@code x} for items {@code pitch} apart, clamped to {@code [0, count]}
     *  so a drop off the row still settles at an end. */
    static int gap(double x, int pitch, int count) { return Math.clamp(Math.round(x / pitch), 0, count); }

    /** The index the item at {@code from} ends at when dropped into {@code gap}. A gap after the
     *  item still counts the item's own slot, so it lands one lower; {@code from} and
     *  {@code from + 1} leave it where it is. */
    static int target(int from, int gap) { return gap > from ? gap - 1 : gap; }

    /** Moves the item at {@code from} to its {@link #target}, returning the index it settled at —
     *  also when that is no move, so the caller can tell a click from a drop. */
    static <T> int move(List<T> items, int from, int gap) {
        int to = target(from, gap);
        // Removing first shifts later items down, so to already counts in the shortened list: in
        // [a, b, c, d], from 1 into gap 3 gives to 2 and [a, c, b, d].
        if (to != from) items.add(to, items.remove(from));
        return to;
    }
}
