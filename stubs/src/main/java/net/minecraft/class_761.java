package net.minecraft;

/** Stand-in for the game's world renderer; no 3-D rendering happens, so it draws nothing. */
public class class_761 {
    protected class_761() { }

    /** Box outline: nothing is drawn. */
    public static void method_22980(class_4587 matrices, ImpliedVertexConsumer consumer, double x1, double y1, double z1, double x2, double y2, double z2, float r, float g, float b, float a) {
    }
}
