package dev.dorlafen.client.input;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_156;
import net.minecraft.class_437;
import org.lwjgl.glfw.GLFW;

/**
 * A mouse press, detached from the engine's event so that it can be constructed directly.
 *
 * <p>Double clicks are detected through {@link #doubled}.
 */
@Environment(EnvType.CLIENT)
public record MouseButtonEvent(double x, double y, int button, int modifiers) implements InputWithModifiers {

    private static final long DOUBLE_MS = 250;
    private static final double DOUBLE_DISTANCE = 4;

    private static long lastTime;
    private static double lastX;
    private static double lastY;

    @Override
    public int input() {
        return button;
    }

    public static MouseButtonEvent of(double x, double y, int button) {
        // Each held-key test sets its own bit, so they combine, e.g. the first and third held give
        // 5.
        int modifiers = (class_437.method_25442() ? GLFW.GLFW_MOD_SHIFT : 0)
                | (class_437.method_25441() ? GLFW.GLFW_MOD_CONTROL : 0)
                | (class_437.method_25443() ? GLFW.GLFW_MOD_ALT : 0);

        return new MouseButtonEvent(x, y, button, modifiers);
    }

    // Button of the last press seen by doubled.
    private static int lastButton = -1;

    /**
     * {@code true} when the present press completes a double click.
     *
     * <p>On a completed double click the clock is reset so that a third press does not
     * count again.
     */
    public static boolean doubled(double x, double y, int button) {
        long now = class_156.method_658();
        // Needs the same button within 250 ms and within 4 units on each axis. This state is
        // static and shared by every caller.
        boolean doubled = button == lastButton
                && now - lastTime <= DOUBLE_MS
                && Math.abs(x - lastX) <= DOUBLE_DISTANCE
                && Math.abs(y - lastY) <= DOUBLE_DISTANCE;

        // Zeroing the clock puts the next press outside the 250 ms window, so a third quick press
        // starts a new pair.
        lastTime = doubled ? 0 : now;
        lastX = x;
        lastY = y;
        lastButton = button;
        return doubled;
    }
}
