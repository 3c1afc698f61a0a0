package net.minecraft;

/** Stand-in for the game's frame size (width, height) of an animated texture. */
public class class_7771 {
    private final int width, height;

    public class_7771(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int comp_1049() {
        return width;
    }

    public int comp_1050() {
        return height;
    }
}
