package net.minecraft;

/**
 * Stand-in for the game's player inventory: slots 0-8 hotbar, 9-35 main, 36-39 armour, 40 off-hand,
 * and the selected hotbar slot.
 */
public class class_1661 {
    public static final int OFFHAND = 40;

    /** Selected hotbar slot (0-8). */
    public int field_7545;
    private final class_1799[] slots = new class_1799[OFFHAND + 1];

    public class_1661() {
    }

    /** Hotbar size. */
    public static int method_7368() {
        return 9;
    }

    /** The stack in the selected hotbar slot. */
    public class_1799 method_7391() {
        return method_5438(field_7545);
    }

    /** The first empty slot of hotbar and main inventory (0-35), -1 when all are taken. */
    public int method_7376() {
        for (int i = 0; i < 36; i++) {
            if (method_5438(i).method_7960()) return i;
        }
        return -1;
    }

    public void method_5447(int slot, class_1799 stack) {
        if (slot < 0 || slot >= slots.length) {
            throw new IndexOutOfBoundsException("inventory slot " + slot);
        }
        slots[slot] = stack;
    }

    /** The stack in a slot; the empty stack for an empty or unknown slot. */
    public class_1799 method_5438(int slot) {
        class_1799 stack = slot >= 0 && slot < slots.length ? slots[slot] : null;
        return stack != null ? stack : class_1799.field_8037;
    }
}
