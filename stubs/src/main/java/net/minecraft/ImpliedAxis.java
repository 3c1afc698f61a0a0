package net.minecraft;

/** Stand-in for the game's axis (result of class_2350.method_10166()). */
public enum ImpliedAxis {
    field_11048, field_11052, field_11051;

    /** Whether this is the vertical axis. */
    public boolean method_10178() {
        return this == field_11052;
    }
}
