package net.minecraft;

/** Stand-in for the game's block render manager: 3-D block rendering is not done, so it draws nothing. */
public class class_776 {
    public void method_3353(class_2680 state, class_4587 matrices, class_4597 buffers, int light, int overlay) { }
}
