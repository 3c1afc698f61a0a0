package standin;

import java.awt.image.BufferedImage;
import java.nio.file.Path;

import net.minecraft.class_1799;
import net.minecraft.class_2960;

/**
 * Stand-in (not part of any real API): the resource-pack folder the run reads. It fills the block, item,
 * biome and creative-tab registries, block models and block colours from the pack's data files, and
 * serves its textures.
 */
public final class Pack {
    private Pack() {
    }

    /** Reads the pack folder: registries, models, colours, biomes, items, creative tabs. */
    public static void load(Path dir) {
        throw new UnsupportedOperationException("stand-in");
    }

    /** The texture with this id ("minecraft:block/stone" → assets/minecraft/textures/block/stone.png); null when absent. */
    public static BufferedImage texture(class_2960 id) {
        throw new UnsupportedOperationException("stand-in");
    }

    /** What an item stack shows in a GUI: its block's texture; null when it has none. */
    public static BufferedImage icon(class_1799 stack) {
        throw new UnsupportedOperationException("stand-in");
    }
}
