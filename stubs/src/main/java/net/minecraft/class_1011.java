package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/** Stand-in for the game's native image: width × height pixels held as ABGR ints (red in the low byte). */
public class class_1011 implements AutoCloseable {
    private final int width, height;
    private final int[] abgr;

    /** A blank (transparent) image. */
    public class_1011(int width, int height, boolean b) {
        this.width = width;
        this.height = height;
        abgr = new int[width * height];
    }

    /** Reads a PNG stream. */
    public static class_1011 method_4309(InputStream in) throws IOException {
        BufferedImage img = ImageIO.read(in);
        if (img == null) throw new IOException("Not an image");
        class_1011 out = new class_1011(img.getWidth(), img.getHeight(), false);
        for (int y = 0; y < out.height; y++) {
            for (int x = 0; x < out.width; x++) out.abgr[y * out.width + x] = swap(img.getRGB(x, y));
        }
        return out;
    }

    /** ARGB ⇄ ABGR (red and blue exchanged). */
    static int swap(int c) {
        return c & 0xFF00FF00 | c >> 16 & 0xFF | (c & 0xFF) << 16;
    }

    /** The ABGR pixel. */
    public int method_4315(int x, int y) {
        check(x, y);
        return abgr[y * width + x];
    }

    /** Sets the ABGR pixel. */
    public void method_4305(int x, int y, int abgr) {
        check(x, y);
        this.abgr[y * width + x] = abgr;
    }

    private void check(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") is outside " + width + "x" + height);
        }
    }

    public int method_4307() {
        return width;
    }

    public int method_4323() {
        return height;
    }

    /** A copy as an ARGB image (what an upload hands to drawing). */
    BufferedImage toImage() {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < abgr.length; i++) img.setRGB(i % width, i / width, swap(abgr[i]));
        return img;
    }

    /** Nothing native to free. */
    @Override
    public void close() {
    }
}
