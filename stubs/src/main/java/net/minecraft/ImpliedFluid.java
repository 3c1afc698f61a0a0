package net.minecraft;

/** Stand-in for the game's fluid (type of the class_3612 constants), with its one fluid state and its block. */
public class ImpliedFluid {
    /** The fluid's id, e.g. "minecraft:water". */
    public final String id;
    private final class_3610 state = new class_3610(this);
    /** The block the pack made of this fluid (null: none; air stands in). */
    public class_2248 block;

    ImpliedFluid(String id) {
        this.id = id;
    }

    public class_3610 method_15785() {
        return state;
    }

    /** Stand-in only: the class_3612 fluid with this id, or null. */
    public static ImpliedFluid byId(String id) {
        for (ImpliedFluid f : new ImpliedFluid[]{class_3612.field_15906, class_3612.field_15910, class_3612.field_15909,
                class_3612.field_15908, class_3612.field_15907}) {
            if (f.id.equals(id)) return f;
        }
        return null;
    }
}
