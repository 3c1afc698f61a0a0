package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/** Stand-in for the game's NBT compound tag: named tags in insertion order. */
public class class_2487 implements class_2520 {
    private final Map<String, class_2520> tags = new LinkedHashMap<>();

    public class_2487() {
    }

    /**
     * Returns nothing, whereas the game's put gives back the tag it replaced.
     */
    public void method_10566(String key, class_2520 value) {
        tags.put(key, value);
    }

    public void method_10582(String key, String value) {
        tags.put(key, class_2520.Value.of(value));
    }

    public void method_10569(String key, int value) {
        tags.put(key, class_2497.method_23247(value));
    }

    public void method_10544(String key, long value) {
        tags.put(key, new class_2520.Value((byte) 4, value));
    }

    /** The tag under the key, null when absent. */
    public class_2520 get(String key) {
        return tags.get(key);
    }

    public Set<String> keys() {
        return tags.keySet();
    }

    @Override
    public byte type() {
        return 10;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2487 c && c.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        return tags.entrySet().stream()
                .map(e -> (e.getKey().matches("[A-Za-z0-9._+-]+") ? e.getKey() : class_2520.quote(e.getKey())) + ":" + e.getValue())
                .collect(Collectors.joining(",", "{", "}"));
    }
}
