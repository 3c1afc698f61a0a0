package net.minecraft;

import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.ImpliedCodec;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.IntStream;

/** Stand-in for the game's data-component types, registered in class_7923.field_49658. */
public class class_9334 {
    /** Dyed colour: the RGB as an int, or {rgb, show_in_tooltip} when hidden from the tooltip. */
    public static final class_9331<class_9282> field_49644 = register("dyed_color", new ImpliedCodec<>() {
        public <D> D encode(class_9282 v, DynamicOps<D> ops) {
            if (v.showInTooltip()) return ops.createInt(v.rgb());
            Map<String, D> map = new LinkedHashMap<>();
            map.put("rgb", ops.createInt(v.rgb()));
            map.put("show_in_tooltip", ops.createBoolean(false));
            return ops.createMap(map);
        }
    });

    /** Container contents: a list of {slot, item} for the non-empty stacks. */
    public static final class_9331<class_9288> field_49622 = register("container", new ImpliedCodec<>() {
        public <D> D encode(class_9288 v, DynamicOps<D> ops) {
            return ops.createList(IntStream.range(0, v.stacks().size()).filter(i -> !v.stacks().get(i).method_7960())
                    .mapToObj(i -> {
                        Map<String, D> map = new LinkedHashMap<>();
                        map.put("slot", ops.createInt(i));
                        map.put("item", v.stacks().get(i).encode(ops));
                        return ops.createMap(map);
                    }));
        }
    });

    private class_9334() {
    }

    private static <T> class_9331<T> register(String id, ImpliedCodec<T> codec) {
        return class_7923.field_49658.register(class_2960.method_60656(id), new class_9331<>(codec));
    }
}
