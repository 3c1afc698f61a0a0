package net.minecraft;

/**
 * Stand-in for the game's direction enum, in the order the mod indexes faces by
 * (DOWN, UP, NORTH, SOUTH, WEST, EAST), with each side's name and unit step.
 */
public enum class_2350 {
    field_11033("down", 0, -1, 0), field_11036("up", 0, 1, 0), field_11043("north", 0, 0, -1),
    field_11035("south", 0, 0, 1), field_11039("west", -1, 0, 0), field_11034("east", 1, 0, 0);

    /** Lower-case name ("north") and the unit step towards this side. */
    public final String id;
    public final int dx, dy, dz;

    class_2350(String id, int dx, int dy, int dz) {
        this.id = id;
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
    }

    public ImpliedAxis method_10166() {
        return dx != 0 ? ImpliedAxis.field_11048 : dy != 0 ? ImpliedAxis.field_11052 : ImpliedAxis.field_11051;
    }

    /** The side with this name, or null. */
    public static class_2350 byId(String id) {
        for (class_2350 d : values()) if (d.id.equals(id)) return d;
        return null;
    }
}
