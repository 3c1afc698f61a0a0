package net.minecraft;

import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.ImpliedDataResult;
import java.util.Optional;

/** Stand-in for the game's typed component value: a component type (comp_2443) and its value. */
public record class_9336<T>(class_9331<T> comp_2443, T value) {
    /** The value encoded with the ops; an error when the type has no codec. */
    public <D> ImpliedDataResult<D> method_57943(DynamicOps<D> ops) {
        return new ImpliedDataResult<>(Optional.ofNullable(comp_2443.method_57875())
                .map(codec -> codec.encode(value, ops)));
    }
}
