package net.minecraft;

import standin.Host;

/**
 * Stand-in for the client's interaction manager: the creative-mode inventory packets. A slot click
 * writes the player's inventory slot behind the menu slot; a drop is printed.
 */
public class ImpliedInteractionManager {
    public ImpliedInteractionManager() {
    }

    /** Puts a creative stack into a slot given in the inventory menu's numbering. */
    public void method_2909(class_1799 stack, int slot) {
        class_746 player = class_310.method_1551().field_1724;
        int target = ImpliedScreenHandler.inventorySlot(slot);
        if (player != null && player.method_56992() && target >= 0) {
            player.method_31548().method_5447(target, stack.method_7972());
        }
    }

    /** Drops a creative stack beside the player. */
    public void method_2915(class_1799 stack) {
        class_746 player = class_310.method_1551().field_1724;
        if (player == null || !player.method_56992() || stack.method_7960()) return;
        Host.out("drop", class_7923.field_41178.method_10221(stack.method_7909()) + " x" + stack.method_7947()
                + (stack.method_57380().method_57848() ? "" : " (with components)") + " at " + player.method_24515());
    }
}
