package net.minecraft;

import com.mojang.serialization.DynamicOps;
import java.util.Map;
import java.util.stream.Stream;

/** Stand-in for the game's NBT DynamicOps: encodes values as NBT tags. */
public class class_2509 implements DynamicOps<class_2520> {
    /**
     * Only builds tags; unlike the game's NBT ops, nothing here reads values back out.
     */
    public static final class_2509 field_11560 = new class_2509();

    protected class_2509() {
    }

    @Override
    public class_2520 createInt(int value) {
        return class_2497.method_23247(value);
    }

    @Override
    public class_2520 createString(String value) {
        return class_2520.Value.of(value);
    }

    @Override
    public class_2520 createBoolean(boolean value) {
        return new class_2520.Value((byte) 1, (byte) (value ? 1 : 0));
    }

    @Override
    public class_2520 createList(Stream<class_2520> items) {
        class_2499 list = new class_2499();
        items.forEach(list::add);
        return list;
    }

    @Override
    public class_2520 createMap(Map<String, class_2520> entries) {
        class_2487 c = new class_2487();
        entries.forEach(c::method_10566);
        return c;
    }
}
