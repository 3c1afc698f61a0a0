package net.minecraft;

/** Stand-in for the game's registry entry (holder). */
public interface class_6880<T> {
    T comp_349();

    /** A registered entry, known by its key. */
    public static interface class_6883<T> extends class_6880<T> {
    }
}
