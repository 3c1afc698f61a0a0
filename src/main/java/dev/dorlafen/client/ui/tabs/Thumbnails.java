package dev.dorlafen.client.ui.tabs;

import dev.dorlafen.client.index.BlockIndex;
import dev.dorlafen.client.index.Entry;
import dev.dorlafen.client.index.TintContext;
import dev.dorlafen.core.color.Face;
import dev.dorlafen.core.color.Scale;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;

/**
 * Memoised face thumbnails — one {@link Pixels} per (entry, face, scale, tint), rendered once.
 *
 * <p>The cache lives for the index's {@link BlockIndex#version() version} and is capped at
 * {@link #KEPT} entries, evicting the least recently drawn.
 */
@Environment(EnvType.CLIENT)
final class Thumbnails {
    private Thumbnails() {}

    @Environment(EnvType.CLIENT)
    private record Key(Entry entry, Face face, Scale scale, int tint) {}

    private static final int KEPT = 512;

    /**
     * Access order: get moves an entry to the end, so iteration starts at the least recently
     * drawn.
     */
    private static final Map<Key, Pixels> CACHE = new LinkedHashMap<>(64, 0.75f, true);
    /**
     * Starting at -1 makes the first draw clear and rebuild, unless the index itself reports -1.
     */
    private static int builtFor = -1;

    static void draw(class_332 g, Entry entry, Face face, Scale scale, TintContext tint,
                     int x, int y, int size, float opacity) {
        int version = BlockIndex.get().version();
        if (version != builtFor) {
            clear();
            builtFor = version;
        }

        // Untinted entries key on -1, so every tint context shares one thumbnail; tinted ones key
        // on the resolved tint.
        Key key = new Key(entry, face, scale, entry.tinted() ? entry.tint(face, tint) : -1);
        Pixels pixels = CACHE.get(key);
        if (pixels == null) {
            pixels = new Pixels(scale.texels, scale.texels);
            int[] argb = entry.face(face, tint).pixels(scale);
            // Nearly transparent texels become fully transparent, the rest fully opaque.
            for (int i = 0; i < argb.length; i++) argb[i] = argb[i] >>> 24 < 16 ? 0 : argb[i] | 0xff000000;
            pixels.set(argb);
            CACHE.put(key, pixels);

            // Access order puts the least recently drawn first.
            Iterator<Pixels> oldest = CACHE.values().iterator();
            while (CACHE.size() > KEPT) {
                // Each Pixels is closed before it leaves the map, since after removal this class
                // holds no reference to close it by.
                oldest.next().close();
                oldest.remove();
            }
        }
        pixels.draw(g, x, y, size, size, opacity);
    }

    static void clear() {
        CACHE.values().forEach(Pixels::close);
        CACHE.clear();
    }
}
