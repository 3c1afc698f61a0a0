package net.minecraft;

/** Stand-in for the game's sprite contents: the texture id a sprite shows. */
public class ImpliedSpriteContents {
    private final class_2960 id;

    ImpliedSpriteContents(class_2960 id) {
        this.id = id;
    }

    public class_2960 method_45816() {
        return id;
    }
}
