package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;

import net.minecraft.class_310;

/** Stand-in for the game's raw GL calls: pixel read-back from the client's framebuffer image. */
public class GlStateManager {
    private static final int GL_RGBA = 6408, GL_UNSIGNED_BYTE = 5121;

    protected GlStateManager() { }

    /**
     * Reads the rectangle (GL window coordinates, origin bottom-left, rows bottom-up) of the current client's
     * framebuffer into the buffer from its position on, as RGBA bytes; pixels outside the image read as 0.
     */
    public static void _readPixels(int x, int y, int w, int h, int format, int type, ByteBuffer out) {
        if (format != GL_RGBA || type != GL_UNSIGNED_BYTE) {
            throw new UnsupportedOperationException("Only GL_RGBA / GL_UNSIGNED_BYTE reads are supported");
        }
        BufferedImage img = class_310.method_1551().method_1522().image;
        int at = out.position();
        for (int row = 0; row < h; row++) {
            int iy = img.getHeight() - 1 - (y + row);
            for (int col = 0; col < w; col++) {
                int ix = x + col;
                boolean in = ix >= 0 && iy >= 0 && ix < img.getWidth() && iy < img.getHeight();
                int argb = in ? img.getRGB(ix, iy) : 0;
                out.put(at++, (byte) (argb >> 16)).put(at++, (byte) (argb >> 8)).put(at++, (byte) argb).put(at++, (byte) (argb >>> 24));
            }
        }
    }
}
