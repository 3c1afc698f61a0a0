package net.minecraft;

/** Stand-in for the game's render layer (a token; nothing is rendered in 3-D). */
public class class_1921 {
    private static final class_1921 LINES = new class_1921();

    protected class_1921() { }

    /** The line layer. */
    public static class_1921 method_23594() {
        return LINES;
    }
}
