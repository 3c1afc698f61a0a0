package net.minecraft;

/** Stand-in for the game's options (type of class_310.field_1690): HUD hidden, every key binding, field of view. */
public class ImpliedOptions {
    public boolean field_1842;
    public class_304[] field_1839 = new class_304[0];
    private final ImpliedOption<Integer> fov = new ImpliedOption<>(70);

    /** The field of view in degrees. */
    public ImpliedOption<Integer> method_41808() { return fov; }
}
