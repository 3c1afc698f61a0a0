package net.minecraft;

import java.util.HashSet;
import java.util.Set;

/** Stand-in for the game's input utilities: which keys are held (set by the launcher), key kinds, the unbound key. */
public class class_3675 {
    /** The unbound key. */
    public static final ImpliedKey field_16237 = new ImpliedKey(-1);
    private static final Set<Integer> DOWN = new HashSet<>();

    protected class_3675() { }

    /** Records a key as held or released. */
    public static synchronized void setDown(int key, boolean down) {
        if (down) DOWN.add(key);
        else DOWN.remove(key);
    }

    /** Whether the key is held (one window exists, so the handle is not consulted). */
    public static synchronized boolean method_15987(long window, int key) {
        return DOWN.contains(key);
    }

    /** Key kinds. */
    public enum class_307 {
        /** A keyboard key by its key code. */
        field_1668,
        /** A mouse button by its number. */
        field_1672
    }
}
