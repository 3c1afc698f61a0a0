package net.minecraft;

/** Stand-in for the game's colour resolver: a colour read from the biome at x, z. */
public interface class_6539 {
    /** Stand-in only: the resolvers a block's tint can name in the pack (grass, foliage, water). */
    class_6539 GRASS = (biome, x, z) -> biome.grass;
    class_6539 FOLIAGE = (biome, x, z) -> biome.foliage;
    class_6539 WATER = (biome, x, z) -> biome.water;

    int getColor(class_1959 biome, int x, int z);
}
