package net.minecraft;

/** Stand-in for the game's pressable widget: a click, or Enter/Space while focused, presses it. */
public abstract class class_4264 extends class_339 {
    public class_4264(int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    protected class_4264() { }

    /** On press. */
    public abstract void method_25306();

    @Override
    void onClick(double px, double py) {
        method_25306();
    }

    @Override
    public boolean method_25404(int key, int scancode, int modifiers) {
        if (!field_22763 || !field_22764 || !method_25370() || key != 257 && key != 32 && key != 335) return false;
        method_25306();
        return true;
    }
}
