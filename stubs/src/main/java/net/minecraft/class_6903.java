package net.minecraft;

import com.mojang.serialization.DynamicOps;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Stand-in for the game's registry-aware DynamicOps: the ops a registry lookup hands out
 * ({@code class_7874.method_57093}); encodes through the ops it wraps.
 */
public class class_6903<T> implements DynamicOps<T> {
    private final DynamicOps<T> delegate;

    public class_6903(DynamicOps<T> delegate) {
        this.delegate = delegate;
    }

    @Override
    public T createInt(int value) {
        return delegate.createInt(value);
    }

    @Override
    public T createString(String value) {
        return delegate.createString(value);
    }

    @Override
    public T createBoolean(boolean value) {
        return delegate.createBoolean(value);
    }

    @Override
    public T createList(Stream<T> items) {
        return delegate.createList(items);
    }

    @Override
    public T createMap(Map<String, T> entries) {
        return delegate.createMap(entries);
    }
}
