package net.minecraft;

/** Stand-in for the game's ray-cast hit result: what kind of thing was hit. */
public class class_239 {
    private final class_240 kind;

    protected class_239(class_240 kind) {
        this.kind = kind;
    }

    public class_239.class_240 method_17783() {
        return kind;
    }

    /** Hit kinds: a block ({@code field_1332}) or nothing ({@code MISS}, stand-in name). */
    public static enum class_240 {
        field_1332,
        MISS;
    }
}
