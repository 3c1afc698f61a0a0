package com.mojang.serialization;

import java.util.Map;
import java.util.stream.Stream;

/**
 * Stand-in for DataFixerUpper's serialization ops: builds values of one format (here NBT, {@code class_2509})
 * from plain data. Only what the stand-in's component encoders use.
 */
public interface DynamicOps<T> {
    T createInt(int value);

    T createString(String value);

    T createBoolean(boolean value);

    T createList(Stream<T> items);

    /** A map (an NBT compound) of the entries, in their iteration order. */
    T createMap(Map<String, T> entries);
}
