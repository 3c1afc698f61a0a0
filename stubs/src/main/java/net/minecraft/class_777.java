package net.minecraft;

/**
 * Stand-in for the game's baked quad: four vertices of 8 ints each (x, y, z as float bits, colour, u, v
 * as float bits, light, normal), the side it faces, its tint index (-1: none) and its sprite.
 */
public class class_777 {
    private final int[] vertices;
    private final class_2350 face;
    private final int tintIndex;
    private final class_1058 sprite;

    public class_777(int[] vertices, class_2350 face, int tintIndex, class_1058 sprite) {
        this.vertices = vertices;
        this.face = face;
        this.tintIndex = tintIndex;
        this.sprite = sprite;
    }

    public class_1058 method_35788() {
        return sprite;
    }

    public boolean method_3360() {
        return tintIndex != -1;
    }

    public int method_3359() {
        return tintIndex;
    }

    public class_2350 method_3358() {
        return face;
    }

    public int[] method_3357() {
        return vertices;
    }
}
