package dev.dorlafen.client;

import dev.dorlafen.core.palette.PaletteEntry;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Where picked blocks are collected. */
@Environment(EnvType.CLIENT)
public interface PaletteSink {

    /** Add a picked block, given as its id and its properties. */
    void add(String blockId, String properties);

    /**
     * Create a fresh palette from the captured entries. Returns false where this
     * sink can't make palettes, so the caller can keep its entries rather than
     * have them dropped.
     */
    default boolean createPalette(String name, List<PaletteEntry> entries) {
        // Sinks that can't make palettes keep this default.
        return false;
    }

    // The sink in use, or null when there is none.
    static PaletteSink current() { return Holder.current; }
    /**
     * Interface fields are always final, so the changeable reference lives in Holder.
     */
    static void setCurrent(PaletteSink sink) { Holder.current = sink; }

    @Environment(EnvType.CLIENT)
    final class Holder {
        private Holder() {}

        /**
         * There is no lock here. Whoever calls setCurrent owns the value.
         */
        private static PaletteSink current;
    }
}
