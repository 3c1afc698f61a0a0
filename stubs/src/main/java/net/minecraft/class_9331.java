package net.minecraft;

import com.mojang.serialization.ImpliedCodec;

/** Stand-in for the game's data-component type; its codec is null for components that are not saved. */
public class class_9331<T> {
    private final ImpliedCodec<T> codec;

    public class_9331(ImpliedCodec<T> codec) {
        this.codec = codec;
    }

    public ImpliedCodec<T> method_57875() {
        return codec;
    }
}
