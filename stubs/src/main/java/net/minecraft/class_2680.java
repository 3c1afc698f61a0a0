package net.minecraft;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Stand-in for the game's block state: its block and property values, and the boxes it fills (from the
 * block's kind and, for slabs and stairs, its properties), which give its shape, full-cube-ness and model.
 */
public class class_2680 {
    private static final float[] FULL = {0, 0, 0, 1, 1, 1};

    private final class_2248 block;
    private final Map<class_2769<?>, Comparable<?>> values;
    /** Stand-in only: the boxes it fills, in block units {x0, y0, z0, x1, y1, z1}. */
    public final List<float[]> boxes;

    class_2680(class_2248 block, Map<class_2769<?>, Comparable<?>> values) {
        this.block = block;
        this.values = Collections.unmodifiableMap(values);
        this.boxes = boxes(block.def);
    }

    private List<float[]> boxes(class_2248.Def def) {
        String half = value("half"), facing = value("facing");
        return switch (def.kind()) {
            case "air", "plant", "fluid" -> List.of();
            case "slab" -> switch (String.valueOf(value("type"))) {
                case "double" -> List.of(FULL);
                case "top" -> List.<float[]>of(new float[]{0, .5f, 0, 1, 1, 1});
                default -> List.<float[]>of(new float[]{0, 0, 0, 1, .5f, 1});
            };
            case "stairs" -> {
                boolean top = "top".equals(half);
                float y0 = top ? 0 : .5f;
                float[] step = switch (String.valueOf(facing)) {
                    case "south" -> new float[]{0, y0, .5f, 1, y0 + .5f, 1};
                    case "west" -> new float[]{0, y0, 0, .5f, y0 + .5f, 1};
                    case "east" -> new float[]{.5f, y0, 0, 1, y0 + .5f, 1};
                    default -> new float[]{0, y0, 0, 1, y0 + .5f, .5f};
                };
                yield List.of(new float[]{0, .5f - y0, 0, 1, 1 - y0, 1}, step);
            }
            default -> def.boxes().isEmpty() ? List.of(FULL) : def.boxes();
        };
    }

    /** The value of the property with this name as written, or null. */
    private String value(String name) {
        for (var e : values.entrySet()) if (e.getKey().method_11899().equals(name)) return String.valueOf(e.getValue());
        return null;
    }

    public class_2248 method_26204() {
        return block;
    }

    public boolean method_26215() {
        return block.def.kind().equals("air");
    }

    /** Light emitted. */
    public int method_26213() {
        return block.def.light();
    }

    /** Whether it fills the whole block. */
    public boolean method_26234(class_2682 view, class_2338 pos) {
        return boxes.size() == 1 && Arrays.equals(boxes.getFirst(), FULL);
    }

    /** Whether it hides what lies behind it: a full cube that is not glass or leaves. */
    public boolean method_26225() {
        return method_26234(class_2682.field_12294, class_2338.field_10980)
                && !block.def.kind().equals("glass") && !block.def.kind().equals("leaves");
    }

    public ImpliedShape method_26220(class_2682 view, class_2338 pos) {
        return new ImpliedShape(boxes);
    }

    public ImpliedMapColour method_26205(class_2682 view, class_2338 pos) {
        return new ImpliedMapColour(block.def.mapColour());
    }

    /** The block's own fluid, water when waterlogged, else the empty fluid. */
    public class_3610 method_26227() {
        if (block.def.fluid() != null) return block.def.fluid().method_15785();
        return Boolean.TRUE.equals(values.get(class_2741.field_12508)) ? class_3612.field_15910.method_15785()
                : class_3612.field_15906.method_15785();
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> Optional<T> method_28500(class_2769<T> property) {
        return Optional.ofNullable((T) values.get(property));
    }

    public Collection<class_2769<?>> method_28501() {
        return values.keySet();
    }

    public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
        return method_28500(property).orElseThrow(() -> new IllegalArgumentException("No property " + property + " in " + this));
    }

    public Map<class_2769<?>, Comparable<?>> method_11656() {
        return values;
    }

    /** The state of the same block with the property set to the value. */
    public <T extends Comparable<T>, V extends T> class_2680 method_11657(class_2769<T> property, V value) {
        List<Object> wanted = new ArrayList<>();
        boolean found = false;
        for (var e : values.entrySet()) {
            found |= e.getKey().equals(property);
            wanted.add(e.getKey().equals(property) ? value : e.getValue());
        }
        class_2680 state = found ? block.method_9595().state(wanted) : null;
        if (state == null) throw new IllegalArgumentException("Cannot set " + property + "=" + value + " on " + this);
        return state;
    }

    @Override
    public String toString() {
        return class_7923.field_41175.method_10221(block) + (values.isEmpty() ? "" : values.toString().replace('{', '[').replace('}', ']'));
    }
}
