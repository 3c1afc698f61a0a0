package net.minecraft;

/** Stand-in for the game's chunk-section maths (sections are 16 blocks wide). */
public class class_4076 {
    private class_4076() {
    }

    /** The section (chunk) coordinate of a block coordinate. */
    public static int method_18675(int blockCoord) {
        return blockCoord >> 4;
    }
}
