package net.minecraft;

import com.mojang.serialization.DynamicOps;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/** Stand-in for the game's item stack: an item, a count and the data components set on it. */
public class class_1799 {
    public static final class_1799 field_8037 = new class_1799((class_1792) null, 0);

    private final class_1792 item;
    private int count;
    private final Map<class_9331<?>, Object> components = new LinkedHashMap<>();

    /** One of the block's item; empty when the block has no item. */
    public class_1799(class_2248 block) {
        this(class_1792.field_8003.get(block), 1);
    }

    public class_1799(class_1792 item) {
        this(item, 1);
    }

    /** Stand-in only: a stack of {@code count}. */
    public class_1799(class_1792 item, int count) {
        this.item = item == class_1802.field_8162 ? null : item;
        this.count = count;
    }

    public boolean method_7960() {
        return item == null || count <= 0;
    }

    public class_1792 method_7909() {
        return method_7960() ? class_1802.field_8162 : item;
    }

    public class_2561 method_7964() {
        return method_7909().name();
    }

    public class_1799 method_7972() {
        if (method_7960()) return field_8037;
        class_1799 copy = new class_1799(item, count);
        copy.components.putAll(components);
        return copy;
    }

    public int method_7947() {
        return method_7960() ? 0 : count;
    }

    public void method_7933(int amount) {
        count += amount;
    }

    /**
     * Only the stack size decides; the game also refuses a damaged stack of a damageable item.
     */
    public boolean method_7946() {
        return method_7914() > 1;
    }

    /**
     * Taken from the item, so a max stack size component set on this stack is ignored; the game
     * reads that component.
     */
    public int method_7914() {
        return method_7909().maxCount();
    }

    /** Same item and same components. */
    public static boolean method_31577(class_1799 a, class_1799 b) {
        return a.method_7909() == b.method_7909() && (a.method_7960() && b.method_7960() || a.components.equals(b.components));
    }

    public boolean method_45435(ImpliedFeatureSet features) {
        return method_7909().enabled(features);
    }

    public <T> void method_57379(class_9331<T> type, T value) {
        if (value == null) components.remove(type);
        else components.put(type, value);
    }

    public class_9326 method_57380() {
        return new class_9326(components);
    }

    /** Stand-in only: the stack as {id, count, components} in the ops' format. */
    public <D> D encode(DynamicOps<D> ops) {
        Map<String, D> map = new LinkedHashMap<>();
        map.put("id", ops.createString(Objects.toString(class_7923.field_41178.method_10221(method_7909()))));
        map.put("count", ops.createInt(method_7947()));
        Map<String, D> parts = new LinkedHashMap<>();
        for (class_9336<?> c : method_57380().method_58759().comp_2554()) {
            c.method_57943(ops).result().ifPresent(v -> parts.put(String.valueOf(class_7923.field_49658.method_10221(c.comp_2443())), v));
        }
        if (!parts.isEmpty()) map.put("components", ops.createMap(parts));
        return ops.createMap(map);
    }

    @Override
    public String toString() {
        return method_7947() + " " + class_7923.field_41178.method_10221(method_7909());
    }
}
