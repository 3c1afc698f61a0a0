package dev.dorlafen.client.ui;

import java.util.EnumMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import org.lwjgl.glfw.GLFW;

/**
 * Cursor shapes.  A shape is requested during the frame and pushed to the window
 * only when it differs from the one already shown; standard cursors are created
 * once and cached.
 */
@Environment(EnvType.CLIENT)
final class Cursors {

    private Cursors() {}

    @Environment(EnvType.CLIENT)
    enum Shape {
        /** A plain thin crosshair (GLFW_CROSSHAIR_CURSOR, 0x00036003). */
        CROSSHAIR(GLFW.GLFW_CROSSHAIR_CURSOR),
        /** The north-south resize arrow (GLFW_RESIZE_NS_CURSOR, 0x00036006). */
        RESIZE_NS(GLFW.GLFW_RESIZE_NS_CURSOR),
        RESIZE_EW(GLFW.GLFW_RESIZE_EW_CURSOR),
        RESIZE_NWSE(GLFW.GLFW_RESIZE_NWSE_CURSOR),
        RESIZE_NESW(GLFW.GLFW_RESIZE_NESW_CURSOR);

        final int glfw;

        Shape(int glfw) { this.glfw = glfw; }
    }

    private static final Map<Shape, Long> MADE = new EnumMap<>(Shape.class);
    private static Shape wanted;
    private static Shape shown;

    /** Ask for a shape this frame; multiple calls in one frame keep the latest. */
    static void request(Shape shape) {
        wanted = shape;
    }

    /** Push the requested shape to the window, then clear the request. */
    static void apply() {
        // Identity comparison is enough because enum constants are singletons; null means the
        // default cursor.
        if (wanted != shown) {
            GLFW.glfwSetCursor(class_310.method_1551().method_22683().method_4490(),
                    wanted == null ? 0L : MADE.computeIfAbsent(wanted,
                            s -> GLFW.glfwCreateStandardCursor(s.glfw)));
            shown = wanted;
        }
        // Clearing here means a frame with no request falls back to the default on the next apply.
        wanted = null;
    }

    /** Back to the default cursor. */
    static void reset() {
        wanted = null;
        apply();
    }
}
