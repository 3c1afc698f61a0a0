package net.minecraft;

/** Stand-in for the game's overlay texture constants (passed to block rendering, which draws nothing). */
public class class_4608 {
    /** The default overlay. */
    public static final int field_21444 = 0;

    protected class_4608() { }
}
