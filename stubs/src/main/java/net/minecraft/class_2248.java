package net.minecraft;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the game's block, as the pack's blocks.json defines it (see standin.Pack). Subclasses
 * only mark what kind of block the mod's filters take it for.
 */
public class class_2248 {
    /**
     * What the pack says about a block: its kind (full, slab, stairs, glass, leaves, plant, fluid, air,
     * other...), properties, texture per face and particle texture, which faces take the tint and the tint
     * itself (null: none), light, map colour (RGB), the fluid of a fluid block, and for other kinds the
     * boxes it fills.
     */
    public record Def(String kind, List<class_2769<?>> properties, Map<class_2350, class_2960> textures,
            class_2960 particle, Set<class_2350> tinted, class_6539 tint, int light, int mapColour,
            ImpliedFluid fluid, List<float[]> boxes) {}

    public final Def def;
    /** The translation key of its name; set by standin.Pack. */
    public String translationKey = "block.unknown";
    private final ImpliedStateManager states;

    public class_2248(Def def) {
        this.def = def;
        this.states = new ImpliedStateManager(this, def.properties());
    }

    public class_2680 method_9564() {
        return states.method_11662().getFirst();
    }

    public class_2561 method_9518() {
        return class_2561.method_43471(translationKey);
    }

    public ImpliedStateManager method_9595() {
        return states;
    }

    @Override
    public String toString() {
        return "Block{" + class_7923.field_41175.method_10221(this) + "}";
    }
}
