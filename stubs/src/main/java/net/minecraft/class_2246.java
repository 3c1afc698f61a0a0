package net.minecraft;

/**
 * Stand-in for the game's block constants. standin.Pack binds each field to the block the pack's
 * blocks.json names with {@code "field"}; a field no block names gets an unregistered placeholder block.
 */
public class class_2246 {
    public static class_2248 field_10124, field_10340, field_9987, field_38420, field_10398, field_10027,
            field_10613, field_10316, field_10260, field_47336, field_48851, field_10298,
            field_10525, field_10395, field_10263, field_16540, field_10465, field_10369,
            field_10499, field_31037, field_27160, field_10021, field_10110, field_10422,
            field_10008, field_10379, field_10362, field_10194, field_42728, field_43227;

    private class_2246() {
    }
}
