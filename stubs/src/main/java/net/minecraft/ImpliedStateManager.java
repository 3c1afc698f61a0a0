package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for the game's state definition of a block: every combination of its property values, one state each. */
public class ImpliedStateManager {
    private final List<class_2769<?>> properties;
    private final List<class_2680> states = new ArrayList<>();
    private final Map<List<Object>, class_2680> byValues = new HashMap<>();

    ImpliedStateManager(class_2248 block, List<class_2769<?>> properties) {
        this.properties = List.copyOf(properties);
        List<List<Object>> combos = List.of(List.of());
        for (class_2769<?> p : properties) {
            List<List<Object>> next = new ArrayList<>();
            for (List<Object> combo : combos) {
                for (Object v : p.values()) {
                    List<Object> longer = new ArrayList<>(combo);
                    longer.add(v);
                    next.add(longer);
                }
            }
            combos = next;
        }
        for (List<Object> combo : combos) {
            Map<class_2769<?>, Comparable<?>> values = new LinkedHashMap<>();
            for (int i = 0; i < combo.size(); i++) values.put(properties.get(i), (Comparable<?>) combo.get(i));
            class_2680 state = new class_2680(block, values);
            states.add(state);
            byValues.put(combo, state);
        }
    }

    /** Every state; the first is the default (each property at its first value). */
    public List<class_2680> method_11662() {
        return states;
    }

    /** The property with this name, or null. */
    public class_2769<?> method_11663(String name) {
        for (class_2769<?> p : properties) if (p.method_11899().equals(name)) return p;
        return null;
    }

    /** The state with these values, in property order. */
    class_2680 state(List<Object> values) {
        return byValues.get(values);
    }
}
