package net.minecraft;

import java.util.Map;

/** Stand-in for the game's NBT helper: a block state as NBT. */
public class class_2512 {
    private class_2512() {
    }

    /** {Name: block id, Properties: {name: value, ...}}; Properties is left out when the state has none. */
    public static class_2487 method_10686(class_2680 state) {
        class_2487 nbt = new class_2487();
        nbt.method_10582("Name", class_7923.field_41175.method_10221(state.method_26204()).toString());
        Map<class_2769<?>, Comparable<?>> values = state.method_11656();
        if (!values.isEmpty()) {
            class_2487 properties = new class_2487();
            values.forEach((property, value) -> properties.method_10582(property.method_11899(), name(property, value)));
            nbt.method_10566("Properties", properties);
        }
        return nbt;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String name(class_2769<T> property, Comparable<?> value) {
        return property.method_11901((T) value);
    }
}
