package net.minecraft;

/**
 * Stand-in for the game's item constants. standin.Pack binds each field to the item the pack's
 * items.json names with {@code "field"}; a field no item names gets an unregistered placeholder.
 */
public class class_1802 {
    /** The empty item (air); empty stacks report it. */
    public static class_1792 field_8162;
    /** A container item (shulker box) that holds stacks. */
    public static class_1792 field_8545;

    private class_1802() {
    }
}
