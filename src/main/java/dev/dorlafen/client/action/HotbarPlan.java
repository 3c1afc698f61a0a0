package dev.dorlafen.client.action;

import dev.dorlafen.client.OverflowMode;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Where a palette's overflow goes once the hotbar is full: how many stacks
 * go into free inventory slots, how the rest is split into shulker boxes, and
 * how many of those boxes get a free slot of their own.
 *
 * <h3>The three modes</h3>
 * <p>{@link OverflowMode#ALWAYS} puts every spare into boxes.
 * {@link OverflowMode#NEVER} makes no boxes and fills free slots as far as
 * they go. {@link OverflowMode#WHEN_FULL} boxes only when the free slots
 * can't take everything, keeping a slot for each box where it can.
 */
@Environment(EnvType.CLIENT)
public record HotbarPlan(int slotted, List<Integer> boxes, int boxesSlotted) {
    /**
     * Stacks per box, one per box slot.
     */
    public static final int BOX = 27;

    /**
     * @param rest stacks past the hotbar
     * @param free free inventory slots
     */
    public static HotbarPlan of(OverflowMode mode, int rest, int free) {
        if (rest <= 0) return new HotbarPlan(0, List.of(), 0);
        // NEVER never boxes; WHEN_FULL boxes only when the free slots aren't enough.
        if (mode == OverflowMode.NEVER || mode == OverflowMode.WHEN_FULL && rest <= free) {
            // NEVER, with more spares than slots, fills every slot and leaves the rest to be
            // handed off.
            return new HotbarPlan(Math.min(rest, free), List.of(), 0);
        }

        // Fewest boxes such that the slots left over plus the boxes hold everything.
        int count = 1;
        if (mode == OverflowMode.ALWAYS) {
            // Rounded up, so 30 spares make 2 boxes and leave every free slot alone.
            count = (rest + BOX - 1) / BOX;
        } else while (Math.max(0, free - count) + count * BOX < rest) count++;
        int slotted = mode == OverflowMode.ALWAYS ? 0 : Math.max(0, free - count);
        List<Integer> boxes = new ArrayList<>();
        // Boxes fill to BOX in turn, with the last taking what remains: 32 left makes [27, 5].
        for (int left = rest - slotted; left > 0; left -= BOX) boxes.add(Math.min(BOX, left));
        // Boxes beyond the free slots get no slot of their own.
        return new HotbarPlan(slotted, List.copyOf(boxes), Math.min(count, free));
    }

    /** Stacks packed into the boxes. */
    public int boxed() {
        return boxes.stream().mapToInt(Integer::intValue).sum();
    }
}
