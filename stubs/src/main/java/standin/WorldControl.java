package standin;

import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2769;
import net.minecraft.class_2960;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_7923;

/**
 * Stand-in (not part of any real API): how the launcher builds and changes the client world and the
 * player. Block and item ids are the pack's ids; a state may carry properties, e.g.
 * {@code minecraft:oak_stairs[facing=east]}. Bad input throws IllegalArgumentException with the reason.
 */
public final class WorldControl {
    private WorldControl() {
    }

    public static class_638 createWorld() {
        return new class_638();
    }

    /** A creative player with permission level 0 at (0.5, 64, 0.5), looking south. */
    public static class_746 createPlayer(class_638 world) {
        class_746 player = new class_746(world);
        teleport(player, 0.5, 64, 0.5);
        return player;
    }

    public static void setBlock(class_638 world, int x, int y, int z, String state) {
        world.set(new class_2338(x, y, z), parseState(state));
    }

    public static void fill(class_638 world, int x1, int y1, int z1, int x2, int y2, int z2, String state) {
        class_2680 parsed = parseState(state);
        for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++) {
            for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++) {
                for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++) {
                    world.set(new class_2338(x, y, z), parsed);
                }
            }
        }
    }

    /** Sets the biome of a box (corners inclusive); the id must be a registered biome. */
    public static void biome(class_638 world, int x1, int y1, int z1, int x2, int y2, int z2, String biomeId) {
        class_2960 id = id(biomeId);
        if (world.biome(id).isEmpty()) throw new IllegalArgumentException("unknown biome " + biomeId);
        world.setBiome(x1, y1, z1, x2, y2, z2, id);
    }

    /** Moves the player's feet to a point. */
    public static void teleport(class_746 player, double x, double y, double z) {
        player.x = x;
        player.y = y;
        player.z = z;
    }

    /** Turns the player to look at the centre of the block, so the crosshair hit is that block. */
    public static void lookAt(class_746 player, int x, int y, int z) {
        class_243 eye = player.eye();
        double dx = x + 0.5 - eye.field_1352;
        double dy = y + 0.5 - eye.field_1351;
        double dz = z + 0.5 - eye.field_1350;
        player.yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        player.pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
    }

    /** The crosshair hit: a block hit within {@code reach} along the look direction, or a miss. */
    public static class_239 raycast(class_746 player, double reach) {
        return player.method_5745(reach, 0f, false);
    }

    /** Puts a stack of the item in a hotbar slot (0-8) and selects that slot; an empty id clears it. */
    public static void hold(class_746 player, int slot, String itemId, int count) {
        if (slot < 0 || slot > 8) throw new IllegalArgumentException("hotbar slot " + slot + " is not 0-8");
        class_1799 stack = class_1799.field_8037;
        if (itemId != null && !itemId.isBlank()) {
            stack = new class_1799(class_7923.field_41178.method_17966(id(itemId))
                    .orElseThrow(() -> new IllegalArgumentException("unknown item " + itemId)));
            if (count > 1) stack.method_7933(count - 1);
        }
        player.method_31548().method_5447(slot, stack);
        player.method_31548().field_7545 = slot;
    }

    public static void gameMode(class_746 player, boolean creative) {
        player.creative = creative;
    }

    public static void permission(class_746 player, int level) {
        player.permissionLevel = level;
    }

    /** Parses {@code id} or {@code id[name=value,...]} into a block state of the block registry. */
    public static class_2680 parseState(String text) {
        String s = text.trim();
        int open = s.indexOf('[');
        String blockId = open < 0 ? s : s.substring(0, open);
        class_2248 block = class_7923.field_41175.method_17966(id(blockId))
                .orElseThrow(() -> new IllegalArgumentException("unknown block " + blockId));
        class_2680 state = block.method_9564();
        if (open >= 0) {
            if (!s.endsWith("]")) throw new IllegalArgumentException("missing ] in " + text);
            for (String pair : s.substring(open + 1, s.length() - 1).split(",")) {
                if (pair.isBlank()) continue;
                String[] kv = pair.split("=", 2);
                if (kv.length != 2) throw new IllegalArgumentException("property without value: " + pair);
                class_2769<?> property = block.method_9595().method_11663(kv[0].trim());
                if (property == null) throw new IllegalArgumentException(blockId + " has no property " + kv[0].trim());
                state = with(state, property, kv[1].trim());
            }
        }
        return state;
    }

    private static <T extends Comparable<T>> class_2680 with(class_2680 state, class_2769<T> property, String value) {
        T parsed = property.method_11900(value).orElseThrow(
                () -> new IllegalArgumentException("bad value " + value + " for " + property.method_11899()));
        return state.method_11657(property, parsed);
    }

    private static class_2960 id(String text) {
        class_2960 id = class_2960.method_12829(text.trim());
        if (id == null) throw new IllegalArgumentException("bad id " + text);
        return id;
    }
}
