package dev.dorlafen.client.action;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import dev.dorlafen.client.DorlaFenClient;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.function.IntConsumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_276;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Reads a colour off the rendered screen: an eyedropper over the main render target.
 * While armed it shows a magnified 3x3 patch under the cursor, and a click hands the
 * patch's mean colour to the armed consumer.
 */
@Environment(EnvType.CLIENT)
public final class ScreenPicker {

    private static final int SIDE = 3; // the read patch is SIDE x SIDE pixels
    private static final int CELL = 8; // magnifier cell size, in GUI pixels
    /**
     * Clicks made during the first SETTLE frames after arming are dropped by click.
     */
    private static final int SETTLE = 2; // frames to render before the first read

    private static IntConsumer onPick;
    private static int frames;

    // Pinned click position, in GUI coordinates (negative = no click yet)
    private static double clickX = -1, clickY = -1;

    // The 3x3 patch last seen under the cursor, row-major, top row first
    private static int[] seen;

    private ScreenPicker() {}

    /**
     * Generation token. A read carries the token it was issued under and is ignored if the
     * session has since ended — cancelled, or superseded by a new pick.
     */
    private static int session;

    /**
     * Arms a pick: once the screen has settled, a click hands {@code onPick} the mean
     * 0xRRGGBB colour of the 3x3 pixels under it.
     */
    public static void arm(IntConsumer onPick) {
        ScreenPicker.onPick = onPick;
        frames = 0;
        clickX = -1;
        clickY = -1;
        seen = null;
        // Bumping the session makes any read issued under the previous session a no-op.
        session++;
    }

    public static boolean armed() { return onPick != null; }

    /** Pins the pick at the clicked position; ignored until the screen has settled. */
    public static void click(double x, double y) {
        if (frames < SETTLE) return;
        clickX = x;
        clickY = y;
    }

    public static void cancel() {
        onPick = null;
        session++;
    }

    /** Draws the hint banner and the magnifier, reading the pixels under the cursor or the pinned click. */
    public static void render(class_332 g, int mouseX, int mouseY) {
        class_310 mc = class_310.method_1551();
        class_327 font = mc.field_1772;
        frames++;

        // Once clicked, read at the click rather than at the cursor
        boolean pinned = clickX >= 0;
        if (frames >= SETTLE) {
            // A read from a session that has since ended neither picks a colour nor shows a swatch
            int run = session;
            read(pinned ? clickX : mouseX, pinned ? clickY : mouseY, pixels -> { if (run == session) { seen = pixels; if (pinned) finish(mean(pixels)); } });
        }

        class_2561 hint = class_2561.method_43471("picker.dorlafen.hint");
        int bannerWidth = font.method_27525(hint) + 8;
        g.method_25294((g.method_51421() - bannerWidth) / 2, 4,
               (g.method_51421() + bannerWidth) / 2, 8 + font.field_2000, 0xC0000000);
        g.method_27534(font, hint, g.method_51421() / 2, 6, 0xFFFFFFFF);

        // Nothing is drawn until a read has succeeded. A target smaller than 3x3 never produces
        // one.
        if (seen == null) return;

        int size = SIDE * CELL + 2; // the cells plus a one-pixel frame on each side
        int px = mouseX + 14, py = mouseY + 14; // off the cursor
        int labelWidth = font.method_1727("#000000") + 4;
        // If the magnifier would run past the right edge, it flips to the cursor's left. The
        // bottom edge is handled the same way for the vertical.
        if (px + Math.max(size, labelWidth) > g.method_51421())
            px = mouseX - 14 - Math.max(size, labelWidth);
        if (py + size + font.field_2000 + 3 > g.method_51443())
            py = mouseY - 14 - size - font.field_2000 - 3;

        g.method_25294(px, py, px + size, py + size, 0xFF000000);
        for (int i = 0; i < seen.length; i++) {
            int x = px + 1 + i % SIDE * CELL, y = py + 1 + i / SIDE * CELL;
            g.method_25294(x, y, x + CELL, y + CELL, 0xFF000000 | seen[i]);
        }
        // Outline the centre cell
        g.method_49601(px + CELL, py + CELL, CELL + 2, CELL + 2, 0xFFFFFFFF);
        g.method_25294(px, py + size, px + labelWidth, py + size + font.field_2000 + 2, 0xC0000000);
        g.method_51433(font, String.format("#%06X", mean(seen)), px + 2, py + size + 2, 0xFFFFFFFF, false);
    }

    private static void finish(int rgb) {
        // The consumer is taken before cancel clears it. A consumer that re-arms inside accept
        // therefore keeps its new pick.
        IntConsumer taker = onPick;
        cancel();
        if (taker != null) taker.accept(rgb);
    }

    /** Per-channel rounded mean of 0xRRGGBB pixels. */
    static int mean(int[] pixels) {
        int r = 0, g = 0, b = 0;
        for (int c : pixels) { r += (c >> 16) & 0xFF; g += (c >> 8) & 0xFF; b += c & 0xFF; }
        int n = pixels.length;
        // Adding n/2 before dividing rounds to nearest. For example, red sums of 13 over 9 pixels
        // give (13+4)/9 = 1.
        return (((r + n / 2) / n) << 16) | (((g + n / 2) / n) << 8) | ((b + n / 2) / n);
    }

    private static void read(double guiX, double guiY, Pixels then) {
        class_310 mc = class_310.method_1551();
        class_276 target = mc.method_1522();
        if (target.field_1482 < SIDE || target.field_1481 < SIDE) return; // too small for a 3x3 patch
        // This is framebuffer pixels per GUI pixel: a 1920-wide target under a 960-wide scaled
        // window gives 2.
        double scale = (double) target.field_1482 / mc.method_22683().method_4486();
        // Centred on the point, clamped so the patch stays inside the target
        int px = Math.clamp((int) (guiX * scale) - SIDE / 2, 0, target.field_1482 - SIDE);
        int fromTop = Math.clamp((int) (guiY * scale) - SIDE / 2, 0, target.field_1481 - SIDE);
        // GL's window pixel origin is lower-left
        int py = target.field_1481 - SIDE - fromTop;
        try {
            RenderSystem.assertOnRenderThread();
            // The buffer is allocated direct and in native byte order so it can be handed to the
            // GL read call.
            ByteBuffer data = ByteBuffer.allocateDirect(SIDE * SIDE * 4).order(ByteOrder.nativeOrder());
            GlStateManager._readPixels(px, py, SIDE, SIDE, 6408, 5121, data); // GL_RGBA, GL_UNSIGNED_BYTE
            int[] out = new int[SIDE * SIDE];
            // GL rows come bottom-up; the magnifier and mean want the top row first
            for (int row = 0; row < SIDE; row++) {
                for (int col = 0; col < SIDE; col++) {
                    // Each pixel is four bytes, R G B A; alpha is dropped.
                    int at = (col + row * SIDE) * 4;
                    // GL row 0 is the bottom row, so it lands in out row 2.
                    out[col + (SIDE - 1 - row) * SIDE] = (data.get(at) & 0xFF) << 16
                            | (data.get(at + 1) & 0xFF) << 8 | data.get(at + 2) & 0xFF;
                }
            }
            then.accept(out);
        } catch (RuntimeException e) {
            DorlaFenClient.LOGGER.warn("Couldn't read the screen for the screen picker", e);
            // A failed read disarms the picker, and the pending consumer is never called.
            cancel();
        }
    }

    /** Receives a 3x3 patch of 0xRRGGBB pixels, row-major, top row first. */
    @Environment(EnvType.CLIENT)
    private interface Pixels {
        void accept(int[] pixels);
    }
}
