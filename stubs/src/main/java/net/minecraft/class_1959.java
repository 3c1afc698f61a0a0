package net.minecraft;

/** Stand-in for the game's biome: the grass, foliage and water colours (RGB) the pack's biomes.json gives it. */
public class class_1959 {
    public final int grass, foliage, water;

    public class_1959(int grass, int foliage, int water) {
        this.grass = grass;
        this.foliage = foliage;
        this.water = water;
    }
}
