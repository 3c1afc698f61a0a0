package net.minecraft;

import java.util.stream.Stream;

/** Stand-in for the game's built-in registries: one lookup over the registries the pack fills. */
public class class_7887 {
    private static final class_7225.class_7874 LOOKUP = class_7225.class_7874.method_46761(Stream.of(class_7923.field_41175,
            class_7923.field_41178, class_7923.field_49658, class_7923.field_44687, class_7923.BIOMES));

    private class_7887() {
    }

    /** The same lookup each time, so callers comparing lookups by identity see no change. */
    public static class_7225.class_7874 method_46817() {
        return LOOKUP;
    }
}
