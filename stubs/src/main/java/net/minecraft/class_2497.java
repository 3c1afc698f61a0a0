package net.minecraft;

/** Stand-in for the game's NBT int tag. */
public final class class_2497 implements class_2520 {
    private final int value;

    private class_2497(int value) {
        this.value = value;
    }

    /**
     * Always a new tag; the game reuses cached tags for small values.
     */
    public static class_2497 method_23247(int value) {
        return new class_2497(value);
    }

    public int value() {
        return value;
    }

    @Override
    public byte type() {
        return 3;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2497 i && i.value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
