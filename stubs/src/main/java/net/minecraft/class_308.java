package net.minecraft;

/** Stand-in for the game's GUI lighting setup for 3-D items and blocks; nothing is lit here. */
public class class_308 {
    protected class_308() { }

    /** Sets up lighting for 3-D GUI rendering: nothing to do. */
    public static void method_24211() {
    }
}
