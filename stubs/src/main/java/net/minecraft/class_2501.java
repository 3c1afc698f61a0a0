package net.minecraft;

import java.util.Arrays;
import java.util.stream.Collectors;

/** Stand-in for the game's NBT long-array tag. */
public final class class_2501 implements class_2520 {
    private final long[] values;

    /**
     * Copies in and out; the game's tag keeps the caller's array.
     */
    public class_2501(long[] values) {
        this.values = values.clone();
    }

    public long[] values() {
        return values.clone();
    }

    @Override
    public byte type() {
        return 12;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2501 a && Arrays.equals(a.values, values);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values);
    }

    @Override
    public String toString() {
        return Arrays.stream(values).mapToObj(v -> v + "L").collect(Collectors.joining(",", "[L;", "]"));
    }
}
