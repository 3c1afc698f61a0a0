package net.minecraft;

/** Stand-in for the game's window: a framebuffer size and a GUI scale; no native window exists. */
public class class_1041 {
    /**
     * The handle GLFW calls get. It is not 0, because the GLFW bindings reject a null window before calling;
     * GLFW is never initialised here, so each call returns at once without touching it.
     */
    private static final long HANDLE = 1L;

    private final int framebufferWidth, framebufferHeight, guiScale;

    public class_1041(int framebufferWidth, int framebufferHeight, int guiScale) {
        this.framebufferWidth = framebufferWidth;
        this.framebufferHeight = framebufferHeight;
        this.guiScale = guiScale;
    }

    public long method_4490() {
        return HANDLE;
    }

    /** GUI-scaled width (rounded up). */
    public int method_4486() {
        return (framebufferWidth + guiScale - 1) / guiScale;
    }

    /** GUI-scaled height (rounded up). */
    public int method_4502() {
        return (framebufferHeight + guiScale - 1) / guiScale;
    }

    /** Framebuffer height in pixels. */
    public int method_4506() {
        return framebufferHeight;
    }
}
