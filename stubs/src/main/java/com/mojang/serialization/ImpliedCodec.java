package com.mojang.serialization;

/** Stand-in for DataFixerUpper's codec (result of class_9331.method_57875()): encodes a value with any ops. */
public abstract class ImpliedCodec<T> {
    /** The value in the ops' format. */
    public abstract <D> D encode(T value, DynamicOps<D> ops);
}
