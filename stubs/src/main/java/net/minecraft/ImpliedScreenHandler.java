package net.minecraft;

/**
 * Stand-in for the player's open menu, here always the inventory menu: its slot numbering (0 crafting
 * result, 1-4 crafting grid, 5-8 armour, 9-35 main inventory, 36-44 hotbar, 45 off-hand) and the stack
 * carried on the mouse cursor.
 */
public class ImpliedScreenHandler {
    /** The stack on the cursor; null means none. */
    public class_1799 cursor;

    public ImpliedScreenHandler() {
    }

    /** The cursor stack. */
    public class_1799 method_34255() {
        return cursor != null ? cursor : class_1799.field_8037;
    }

    /** The player-inventory slot behind a menu slot; -1 for the crafting slots and unknown slots. */
    public static int inventorySlot(int menuSlot) {
        if (menuSlot >= 36 && menuSlot <= 44) return menuSlot - 36;
        if (menuSlot >= 9 && menuSlot <= 35) return menuSlot;
        if (menuSlot >= 5 && menuSlot <= 8) return 44 - menuSlot;
        return menuSlot == 45 ? class_1661.OFFHAND : -1;
    }
}
