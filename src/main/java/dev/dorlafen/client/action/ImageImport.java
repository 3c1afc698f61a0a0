package dev.dorlafen.client.action;

import dev.dorlafen.core.color.Color;
import dev.dorlafen.core.color.Kmeans;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Reads an image off disk and reduces it to a palette of colours.
 */
@Environment(EnvType.CLIENT)
public final class ImageImport {

    /** Alpha cutoff handed to the clustering. */
    private static final int ALPHA_CUTOFF = 128;

    /** A picture is never judged pixel by pixel — it is sampled down to about this. */
    private static final int SAMPLE_SIDE = 256;

    private ImageImport() {}

    /** Opens a file dialog for images and hands back what was chosen. */
    public static void choose(Consumer<Path> picked, Runnable failed) {
        FileDialog.choose("Images", "png;jpg;jpeg;gif;bmp", picked, failed);
    }

    /**
     * The palette of the image in {@code file}, with {@code k} colours.
     */
    public static List<Color> colours(Path file, int k) throws IOException {
        // Checked first, so a missing path gets its own message rather than the unreadable-image
        // one.
        if (!Files.isRegularFile(file)) throw new IOException("There's no file at " + file);
        BufferedImage image = ImageIO.read(file.toFile());
        // ImageIO.read returns null when no installed reader knows the format.
        if (image == null) throw new IOException(file.getFileName() + " isn't an image this game can read");
        return colours(image, k);
    }

    static List<Color> colours(BufferedImage image, int k) {
        // Integer division means a longer side under 512 is read whole, so a 511-pixel side gives
        // 511 samples.
        int w = image.getWidth();
        int h = image.getHeight();
        // Sample every step-th pixel so the longer side comes to about SAMPLE_SIDE.
        int step = Math.max(1, Math.max(w, h) / SAMPLE_SIDE);
        // Rounded up, so the last partial row and column are still sampled. A 1000x600 image has
        // step 3 and gives 334x200 samples.
        int sw = (w + step - 1) / step;
        int sh = (h + step - 1) / step;
        int[] argb = new int[sw * sh];
        for (int y = 0; y < sh; y++) {
            for (int x = 0; x < sw; x++) {
                argb[y * sw + x] = image.getRGB(x * step, y * step);
            }
        }
        return Kmeans.cluster(argb, k, ALPHA_CUTOFF);
    }
}
