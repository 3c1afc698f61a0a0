package net.minecraft;

import java.util.Arrays;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * Stand-in for the game's NBT element. Every tag knows its binary type id; {@code toString()} gives its
 * string form (SNBT), which is what the mod puts into command text.
 */
public interface class_2520 {
    /** Binary type id: 1 byte, 2 short, 3 int, 4 long, 5 float, 6 double, 7 byte[], 8 string, 9 list, 10 compound, 11 int[], 12 long[]. */
    byte type();

    /** Quotes a string for SNBT. */
    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /**
     * A tag of a type that has no class of its own here: byte (Byte), short (Short), long (Long),
     * float (Float), double (Double), string (String), byte array (byte[]) and int array (int[]).
     */
    record Value(byte type, Object value) implements class_2520 {
        public static Value of(String s) {
            return new Value((byte) 8, s);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Value v && v.type == type && Objects.deepEquals(v.value, value);
        }

        @Override
        public int hashCode() {
            return 31 * type + Arrays.deepHashCode(new Object[] {value});
        }

        @Override
        public String toString() {
            return switch (type) {
                case 1 -> value + "b";
                case 2 -> value + "s";
                case 4 -> value + "L";
                case 5 -> value + "f";
                case 6 -> value + "d";
                case 7 -> {
                    byte[] b = (byte[]) value;
                    yield IntStream.range(0, b.length).mapToObj(i -> b[i] + "b").collect(Collectors.joining(",", "[B;", "]"));
                }
                case 11 -> Arrays.stream((int[]) value).mapToObj(String::valueOf).collect(Collectors.joining(",", "[I;", "]"));
                default -> quote(String.valueOf(value));
            };
        }
    }
}
