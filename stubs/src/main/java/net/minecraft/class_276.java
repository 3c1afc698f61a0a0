package net.minecraft;

import java.awt.image.BufferedImage;

/** Stand-in for the game's framebuffer: an image the client renders each frame into. */
public class class_276 {
    /** Width in pixels. */
    public int field_1482;
    /** Height in pixels. */
    public int field_1481;
    /** The pixels (top row first). */
    public BufferedImage image;

    public class_276(int width, int height) {
        field_1482 = width;
        field_1481 = height;
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    }
}
