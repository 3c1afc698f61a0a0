package dev.dorlafen.client.input;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import org.lwjgl.glfw.GLFW;

/**
 * An input event that carries the held modifier keys as a bitmask: 1 shift, 2 control, 4 alt.
 */
@Environment(EnvType.CLIENT)
public interface InputWithModifiers {
    /** The button or key code. */
    int input();

    int modifiers();

    default boolean hasShiftDown() {
        return (modifiers() & GLFW.GLFW_MOD_SHIFT) != 0;
    }
}
