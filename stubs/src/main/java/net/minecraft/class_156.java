package net.minecraft;

/** Stand-in for the game's utilities: the millisecond clock. */
public class class_156 {
    protected class_156() { }

    /** Monotonic time in milliseconds. */
    public static long method_658() {
        return System.nanoTime() / 1_000_000L;
    }
}
