package net.minecraft;

/** Stand-in for the game's static registries; standin.Pack fills them from the pack's data files. */
public class class_7923 {
    public static final ImpliedRegistry<class_2248> field_41175 = new ImpliedRegistry<>(class_7924.BLOCK);
    public static final ImpliedRegistry<class_1792> field_41178 = new ImpliedRegistry<>(class_7924.field_41197);
    public static final ImpliedRegistry<class_9331<?>> field_49658 = new ImpliedRegistry<>(class_7924.COMPONENT);
    public static final ImpliedRegistry<class_1761> field_44687 = new ImpliedRegistry<>(class_7924.ITEM_GROUP);
    /** Stand-in only: the biomes (a dynamic registry in the game, reached through class_7225.class_7874). */
    public static final ImpliedRegistry<class_1959> BIOMES = new ImpliedRegistry<>(class_7924.field_41236);

    private class_7923() {
    }
}
