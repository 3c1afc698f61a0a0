package net.minecraft;

/** Stand-in for the game's fluids: empty, water and lava, each still and flowing. */
public class class_3612 {
    public static final ImpliedFluid field_15906 = new ImpliedFluid("minecraft:empty");
    public static final ImpliedFluid field_15910 = new ImpliedFluid("minecraft:water");
    public static final ImpliedFluid field_15909 = new ImpliedFluid("minecraft:flowing_water");
    public static final ImpliedFluid field_15908 = new ImpliedFluid("minecraft:lava");
    public static final ImpliedFluid field_15907 = new ImpliedFluid("minecraft:flowing_lava");

    private class_3612() {
    }
}
