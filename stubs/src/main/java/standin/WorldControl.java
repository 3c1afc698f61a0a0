package standin;

import net.minecraft.class_638;
import net.minecraft.class_746;

/**
 * Stand-in (not part of any real API): how the launcher builds and changes the client world and the
 * player. Block and item ids are the pack's ids; a state may carry properties, e.g.
 * {@code minecraft:oak_stairs[facing=east]}.
 */
public final class WorldControl {
    private WorldControl() {
    }

    public static class_638 createWorld() {
        throw new UnsupportedOperationException("stand-in");
    }

    public static class_746 createPlayer(class_638 world) {
        throw new UnsupportedOperationException("stand-in");
    }

    public static void setBlock(class_638 world, int x, int y, int z, String state) {
        throw new UnsupportedOperationException("stand-in");
    }

    public static void fill(class_638 world, int x1, int y1, int z1, int x2, int y2, int z2, String state) {
        throw new UnsupportedOperationException("stand-in");
    }

    /** Turns the player to look at the centre of the block, so the crosshair hit is that block. */
    public static void lookAt(class_746 player, int x, int y, int z) {
        throw new UnsupportedOperationException("stand-in");
    }

    /** Puts a stack of the item in a hotbar slot (0-8) and selects that slot; an empty id clears it. */
    public static void hold(class_746 player, int slot, String itemId, int count) {
        throw new UnsupportedOperationException("stand-in");
    }

    public static void gameMode(class_746 player, boolean creative) {
        throw new UnsupportedOperationException("stand-in");
    }

    public static void permission(class_746 player, int level) {
        throw new UnsupportedOperationException("stand-in");
    }
}
