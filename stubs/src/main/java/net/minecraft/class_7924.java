package net.minecraft;

/** Stand-in for the game's registry keys. */
public class class_7924 {
    public static final class_5321<ImpliedRegistry<class_1959>> field_41236 = class_5321.ofRegistry("worldgen/biome");
    public static final class_5321<ImpliedRegistry<class_1792>> field_41197 = class_5321.ofRegistry("item");
    /** Stand-in only: the keys of the other registries the stand-in fills. */
    public static final class_5321<ImpliedRegistry<class_2248>> BLOCK = class_5321.ofRegistry("block");
    public static final class_5321<ImpliedRegistry<class_1761>> ITEM_GROUP = class_5321.ofRegistry("item_group");
    public static final class_5321<ImpliedRegistry<class_9331<?>>> COMPONENT = class_5321.ofRegistry("data_component_type");

    private class_7924() {
    }
}
