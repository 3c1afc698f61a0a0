package dev.dorlafen.client.input;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import org.lwjgl.glfw.GLFW;

/**
 * A key press, detached from the engine's event.
 */
@Environment(EnvType.CLIENT)
public record KeyEvent(int key, int scancode, int modifiers) implements InputWithModifiers {

    @Override
    public int input() {
        return key;
    }

    public boolean isEscape() {
        return key == GLFW.GLFW_KEY_ESCAPE;
    }

    /** Enter, on the main block or the keypad. */
    public boolean isConfirmation() {
        return key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER;
    }
}
