package dev.dorlafen.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;

/** Reads and writes an image's ABGR pixels as {@code 0xAARRGGBB} colours. */
@Environment(EnvType.CLIENT)
public final class Abgr {

    private Abgr() {
    }

    /** The {@code 0xAARRGGBB} colour at ({@code x}, {@code y}). */
    public static int get(class_1011 image, int x, int y) {
        return swapRedBlue(image.method_4315(x, y));
    }

    /** Writes an {@code 0xAARRGGBB} colour at ({@code x}, {@code y}). */
    public static void set(class_1011 image, int x, int y, int argb) {
        image.method_4305(x, y, swapRedBlue(argb));
    }

    /** Exchanges the red and blue channels; the operation is its own inverse. */
    private static int swapRedBlue(int c) {
        // Alpha and green stay in place under the 0xFF00FF00 mask. The masks also drop the
        // sign-extended bits of the shift, so 0x80112233 becomes 0x80332211.
        return (c & 0xFF00FF00) | ((c >> 16) & 0xFF) | ((c & 0xFF) << 16);
    }
}
