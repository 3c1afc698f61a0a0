package dev.dorlafen.core.palette;

/**
 * One block in a palette, with the share that block gets when the palette puts blocks down.
 *
 * <p>The block is an id ("minecraft:smooth_sandstone") and a blockstate ("facing=north,half=top");
 * the state is empty for a block that has none. A weight of 1 is the default: three entries at
 * weight 1 each come out a third of the time.
 */
public record PaletteEntry(String blockId, String properties, int weight) {

    /** The namespace a short id belongs to. */
    static final String DEFAULT_NAMESPACE = "minecraft:";

    /** No entry without a block, no weight below 1, and a missing state becomes an empty one. */
    public PaletteEntry {
        if (blockId == null || blockId.isBlank()) {
            throw new IllegalArgumentException("An entry needs a block id");
        }
        // A compact constructor may reassign its parameter before the field is set, so the stored
        // state is never null and withProperties can call isEmpty on it.
        if (properties == null) {
            properties = "";
        }
        if (weight < 1) {
            throw new IllegalArgumentException("A weight must be at least 1, not " + weight);
        }
    }

    /** An entry at the default weight of 1. */
    public PaletteEntry(String blockId, String properties) {
        this(blockId, properties, 1);
    }

    /** The same block, at {@code weight} instead. */
    public PaletteEntry withWeight(int weight) {
        // This goes through the canonical constructor, so a weight below 1 throws here too.
        return new PaletteEntry(blockId, properties, weight);
    }

    /** The block with its state, namespaced but without a weight. */
    public String idWithProperties() {
        return withProperties(blockId);
    }

    /** The block with its state, without the default namespace. */
    public String shortIdWithProperties() {
        return withProperties(shortId());
    }

    /** The id with the "minecraft:" namespace cut off, as WorldEdit and the share string want it. */
    String shortId() {
        // Only the exact "minecraft:" prefix is cut: "minecraft:oak_stairs" becomes "oak_stairs",
        // while "mymod:pillar" keeps its namespace.
        return blockId.startsWith(DEFAULT_NAMESPACE)
            ? blockId.substring(DEFAULT_NAMESPACE.length()) : blockId;
    }

    /** The id with this block's state appended, bracketed the way WorldEdit wants it. */
    String withProperties(String id) {
        return properties.isEmpty() ? id : id + "[" + properties + "]";
    }
}
