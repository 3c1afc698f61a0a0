package net.minecraft;

import java.util.List;
import java.util.Optional;
import java.util.Set;

/** Stand-in for the game's block-state property: a name and its values (the first is the default). */
public class class_2769<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;

    public class_2769(String name, List<T> values) {
        this.name = name;
        this.values = List.copyOf(values);
    }

    public String method_11899() {
        return name;
    }

    /** A value's name: "true", "7", "north". */
    public String method_11901(T value) {
        return String.valueOf(value);
    }

    /** The value with this name, if any. */
    public Optional<T> method_11900(String name) {
        return values.stream().filter(v -> method_11901(v).equals(name)).findFirst();
    }

    /** Stand-in only: the values, default first. */
    public List<T> values() {
        return values;
    }

    /** Equal when named alike with the same values, so a property of the same name on another block matches. */
    @Override
    public boolean equals(Object o) {
        return o instanceof class_2769<?> p && p.name.equals(name) && Set.copyOf(p.values).equals(Set.copyOf(values));
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
