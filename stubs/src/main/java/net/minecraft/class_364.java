package net.minecraft;

/** Stand-in for the game's GUI element: mouse and keyboard handlers (unhandled by default) and focus. */
public interface class_364 {
    /** Mouse pressed. */
    default boolean method_25402(double x, double y, int button) {
        return false;
    }

    /** Mouse released. */
    default boolean method_25406(double x, double y, int button) {
        return false;
    }

    /** Mouse dragged. */
    default boolean method_25403(double x, double y, int button, double dx, double dy) {
        return false;
    }

    /** Mouse wheel. */
    default boolean method_25401(double x, double y, double horizontal, double vertical) {
        return false;
    }

    /** Key pressed. */
    default boolean method_25404(int key, int scancode, int modifiers) {
        return false;
    }

    /** Key released. */
    default boolean method_16803(int key, int scancode, int modifiers) {
        return false;
    }

    /** Character typed. */
    default boolean method_25400(char chr, int modifiers) {
        return false;
    }

    /** Whether the point is over the element. */
    default boolean method_25405(double x, double y) {
        return false;
    }

    /** Sets focus. */
    default void method_25365(boolean focused) {
    }

    /** Whether focused. */
    default boolean method_25370() {
        return false;
    }
}
