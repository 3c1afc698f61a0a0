/*
 * Keeps one texture of a fixed size under its own id: the constructor registers it, set fills it
 * from row-major ARGB values and uploads it, draw stretches it over any rectangle with an alpha,
 * and close releases the id.
 */
package dev.dorlafen.client.ui.tabs;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.dorlafen.client.Abgr;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * A dynamic texture filled from an ARGB pixel array, drawn scaled to any size.
 */
@Environment(value = EnvType.CLIENT)
final class Pixels implements AutoCloseable {

    /**
     * Counts the instances made, so each id gets its own number; closing one does not free its
     * number.
     */
    private static int next;

    final int width, height;

    private final class_2960 id;
    private final class_1043 texture;

    Pixels(int width, int height) {
        this.width = width;
        this.height = height;
        id = class_2960.method_60655("dorlafen", "painted/" + next++);
        texture = new class_1043(width, height, false);
        class_310.method_1551().method_1531().method_4616(id, texture);
    }

    /** Writes the pixels row by row and uploads the texture. */
    void set(int[] argb) {
        class_1011 image = texture.method_4525();
        // Index i goes to column i % width and row i / width, so with width 4 index 6 lands at (2,
        // 1).
        for (int i = 0; i < argb.length; i++) Abgr.set(image, i % width, i / width, argb[i]);
        texture.method_4524();
    }

    void draw(class_332 g, int x, int y, int w, int h, float alpha) {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        g.method_51422(1, 1, 1, alpha);
        g.method_25293(id, x, y, w, h, 0, 0, width, height, width, height);
        // Resets the colour to opaque white so later drawing is not faded.
        g.method_51422(1, 1, 1, 1);
        RenderSystem.disableBlend();
    }

    @Override
    public void close() {
        class_310.method_1551().method_1531().method_4615(id);
    }
}
