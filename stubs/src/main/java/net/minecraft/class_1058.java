package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for the game's texture sprite: one per texture id ("minecraft:block/stone"). */
public class class_1058 {
    private static final Map<class_2960, class_1058> BY_ID = new ConcurrentHashMap<>();
    /** The id sprites fall back to when a block names no texture. */
    public static final class_2960 MISSING = class_2960.method_60656("missingno");

    private final ImpliedSpriteContents contents;

    private class_1058(class_2960 id) {
        this.contents = new ImpliedSpriteContents(id);
    }

    /** Stand-in only: the sprite of a texture id (null: the missing texture). */
    public static class_1058 of(class_2960 id) {
        return BY_ID.computeIfAbsent(id == null ? MISSING : id, class_1058::new);
    }

    public ImpliedSpriteContents method_45851() {
        return contents;
    }
}
