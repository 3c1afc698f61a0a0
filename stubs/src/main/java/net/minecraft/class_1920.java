package net.minecraft;

/** Stand-in for the game's read-only block/biome view; implemented by the own record Tints.OneBiome */
public interface class_1920 {
    int method_23752(class_2338 pos, class_6539 resolver);
    float method_24852(class_2350 direction, boolean shaded);
    class_3568 method_22336();
    class_2586 method_8321(class_2338 pos);
    class_2680 method_8320(class_2338 pos);
    class_3610 method_8316(class_2338 pos);
    int method_31605();
    int method_31607();
}
