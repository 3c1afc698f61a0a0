package dev.dorlafen.client.action;

import com.mojang.serialization.DynamicOps;

import dev.dorlafen.client.DorlaFenClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2509;
import net.minecraft.class_2520;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.class_9326;
import net.minecraft.class_9331;
import net.minecraft.class_9336;

/**
 * Puts an item into the player's hand.
 *
 * <p>In creative mode the stack is written straight into the player's own
 * inventory and the server is told through the creative slot packet.
 * Otherwise a player with permission level 2 gets it through {@code /give},
 * or {@code /item replace} when a specific hotbar slot is asked for.
 */
@Environment(EnvType.CLIENT)
public final class Give {
    /** Hotbar slot 0 in the inventory menu's numbering, which creative writes use. */
    private static final int MENU_HOTBAR = 36;
    private static final int HOTBAR = 9;

    private Give() {}

    /** Whether any route would work. */
    public static boolean canGive() {
        class_746 player = class_310.method_1551().field_1724;
        // Creative is checked before permission, the same order stack() tries its routes in.
        return player != null && (player.method_56992() || operator(player));
    }

    /** Why not, as a message — nothing at all when it can. */
    public static Optional<class_2561> whyNot() {
        if (class_310.method_1551().field_1724 == null) {
            return Optional.of(class_2561.method_43471("give.dorlafen.no_world"));
        }
        // A missing player is reported before permission, so leaving a world never reads as a
        // permission problem.
        return canGive() ? Optional.empty() : Optional.of(class_2561.method_43471("give.dorlafen.no_permission"));
    }

    /** {@code /give} needs permission level 2. */
    private static boolean operator(class_746 player) {
        return player.method_5687(2);
    }

    /**
     * Puts the stack in the player's hand.
     *
     * @return nothing on success; otherwise what stood in the way, plain enough
     *         to say in chat.
     */
    public static Optional<class_2561> stack(class_1799 stack, int hotbarSlot) {
        class_310 minecraft = class_310.method_1551();
        class_746 player = minecraft.field_1724;
        var mode = minecraft.field_1761;
        if (player == null || mode == null) {
            return Optional.of(class_2561.method_43471("give.dorlafen.no_world"));
        }
        // An empty stack stops here, before any slot is written or any command is sent.
        if (stack.method_7960()) return Optional.of(class_2561.method_43471("give.dorlafen.no_item"));
        if (!stack.method_45435(player.field_3944.method_45735())) {
            return Optional.of(class_2561.method_43469("give.dorlafen.disabled", stack.method_7964()));
        }

        if (player.method_56992()) {
            // A number is a specific hotbar slot; a negative one lands in the first free one.
            int slot = hotbarSlot >= 0 ? hotbarSlot : player.method_31548().method_7376();
            // A negative result from the search means no slot is free. Only the creative route
            // reports this; the operator route leaves placement to /give.
            if (slot < 0) return Optional.of(class_2561.method_43471("give.dorlafen.full"));

            // Local first so the hand fills instantly; then the server.
            player.method_31548().method_5447(slot, stack.method_7972());

            // Slots 0 to 8 are moved up by MENU_HOTBAR, so hotbar slot 2 is sent as 38. Slots from
            // 9 up are passed through unchanged.
            mode.method_2909(stack.method_7972(),
                    slot < HOTBAR ? MENU_HOTBAR + slot : slot);
        } else if (operator(player)) {
            // Sent as the command the player could have typed.
            // A number is the hotbar slot to replace.
            String item = commandItem(stack);
            // The count is left off when it is 1. Sixteen stone reads give @s minecraft:stone 16,
            // and a single one reads give @s minecraft:stone.
            String count = stack.method_7947() == 1 ? "" : " " + stack.method_7947();
            // With a slot, the stack overwrites whatever that hotbar slot held. Without one, it is
            // added the way a typed /give would add it.
            DorlaFenClient.platform.sendChatCommand(hotbarSlot >= 0
                    ? "item replace entity @s hotbar." + hotbarSlot + " with " + item + count
                    : "give @s " + item + count);
        } else {
            return Optional.of(class_2561.method_43471("give.dorlafen.no_permission"));
        }
        // Success only means the write or the command went out. The command's outcome isn't waited
        // for.
        return Optional.empty();
    }

    /**
     * {@code minecraft:stone} when plain, {@code minecraft:stone[…]} when it
     * has components a bare id would drop — enchantments, a name, custom data.
     * Removed components are written as {@code !name}.
     */
    private static String commandItem(class_1799 stack) {
        String id = class_7923.field_41178.method_10221(stack.method_7909()).toString();
        class_310 minecraft = class_310.method_1551();
        // Without a world there are no registries to encode with, so components are left out and
        // only the bare id goes.
        if (stack.method_57380().method_57848() || minecraft.field_1687 == null) return id;

        // Encoded with the world's registries.
        var registries = minecraft.field_1687.method_30349();
        DynamicOps<class_2520> ops = registries.method_57093(class_2509.field_11560);
        List<String> parts = new ArrayList<>();
        class_9326.class_9484 patch = stack.method_57380().method_58759();

        for (class_9336<?> added : patch.comp_2554()) {
            if (added.comp_2443().method_57875() == null) continue; // components without a codec aren't saved
            // A component whose encoding fails is skipped silently, so the command can carry fewer
            // components than the stack does.
            added.method_57943(ops).result().ifPresent(value ->
                    parts.add(class_7923.field_49658.method_10221(added.comp_2443()) + "=" + value));
        }
        for (class_9331<?> removed : patch.comp_2555()) {
            parts.add("!" + class_7923.field_49658.method_10221(removed));
        }
        // If every component was skipped, the bare id is returned rather than id[].
        return parts.isEmpty() ? id : id + "[" + String.join(",", parts) + "]";
    }
}
