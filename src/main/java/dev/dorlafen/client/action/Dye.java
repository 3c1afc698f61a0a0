/*
 * Builds dyed stacks of every dyeable item in one colour, and gives a stack to the player through
 * Give.stack. items gathers the listed vanilla items first, then every member of the `#dyeable`
 * tag, and makes one dyed stack of each.
 */
package dev.dorlafen.client.action;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_6862;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_9282;
import net.minecraft.class_9334;

/** Dyeable items in a chosen colour, and giving them to the player. */
@Environment(EnvType.CLIENT)
public final class Dye {

    private Dye() {}

    /** Anything tagged `#dyeable` is offered too, so modded dyeable gear is covered. */
    private static final class_6862<class_1792> DYEABLE =
            class_6862.method_40092(class_7924.field_41197, class_2960.method_60656("dyeable"));

    /** Vanilla dyeable items, offered first. */
    private static final List<String> VANILLA = List.of(
            "leather_helmet", "leather_chestplate", "leather_leggings", "leather_boots",
            "leather_horse_armor", "wolf_armor");

    public static List<class_1799> items(int rgb) {
        // The insertion-ordered set keeps the vanilla items first and drops tag members that are
        // already listed.
        Set<class_1792> items = new LinkedHashSet<>();
        for (String path : VANILLA) {
            // Names missing from the registry are skipped rather than failing.
            class_7923.field_41178.method_17966(class_2960.method_60656(path)).ifPresent(items::add);
        }
        for (class_6880<class_1792> item : class_7923.field_41178.method_40286(DYEABLE)) {
            items.add(item.comp_349());
        }
        List<class_1799> out = new ArrayList<>();
        for (class_1792 item : items) {
            out.add(dyed(item, rgb));
        }
        return out;
    }

    /** One stack of the item, dyed to the colour. */
    public static class_1799 dyed(class_1792 item, int rgb) {
        class_1799 stack = new class_1799(item);
        // The top byte is masked off, so an alpha channel is dropped: 0xFF336699 becomes 0x336699.
        stack.method_57379(class_9334.field_49644, new class_9282(rgb & 0xFFFFFF, true));
        return stack;
    }

    public static Optional<class_2561> give(class_1799 dyed) {
        return Give.stack(dyed, -1);
    }
}
