package net.minecraft;

import java.util.List;

/**
 * Stand-in for the game's parent GUI element: routes input to its children. A press goes to the first child
 * that takes it, which becomes focused (and dragged, for the left button); drags and releases go to the
 * focused child, the wheel to the child under the pointer, keys and characters to the focused child.
 */
public class class_362 implements class_364 {
    private class_364 focused;
    private boolean dragging;

    protected class_362() { }

    /** The children (none here). */
    public List<? extends class_364> method_25396() {
        return List.of();
    }

    /** Focuses the child (null clears), unfocusing the previous one. */
    public void method_25395(class_364 child) {
        if (focused != null) focused.method_25365(false);
        focused = child;
        if (child != null) child.method_25365(true);
    }

    public class_364 method_25399() {
        return focused;
    }

    @Override
    public boolean method_25402(double x, double y, int button) {
        // A copy: a press may rebuild the children.
        for (class_364 child : List.copyOf(method_25396())) {
            if (child.method_25402(x, y, button)) {
                method_25395(child);
                dragging = button == 0;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25406(double x, double y, int button) {
        dragging = false;
        return focused != null && focused.method_25406(x, y, button);
    }

    @Override
    public boolean method_25403(double x, double y, int button, double dx, double dy) {
        return focused != null && dragging && button == 0 && focused.method_25403(x, y, button, dx, dy);
    }

    @Override
    public boolean method_25401(double x, double y, double horizontal, double vertical) {
        for (class_364 child : List.copyOf(method_25396())) {
            if (child.method_25405(x, y) && child.method_25401(x, y, horizontal, vertical)) return true;
        }
        return false;
    }

    @Override
    public boolean method_25404(int key, int scancode, int modifiers) {
        return focused != null && focused.method_25404(key, scancode, modifiers);
    }

    @Override
    public boolean method_16803(int key, int scancode, int modifiers) {
        return focused != null && focused.method_16803(key, scancode, modifiers);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        return focused != null && focused.method_25400(chr, modifiers);
    }
}
