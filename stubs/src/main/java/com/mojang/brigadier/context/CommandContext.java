package com.mojang.brigadier.context;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for brigadier's command context: the argument values parsed so far from the typed line. */
public class CommandContext<S> {
    private final Map<String, Object> arguments = new HashMap<>();

    /** The parsed value of the named argument; throws when the command has no such argument of that type. */
    public <V> V getArgument(String name, Class<V> type) {
        Object value = arguments.get(name);
        if (!type.isInstance(value)) {
            throw new IllegalArgumentException("No argument '" + name + "' of type " + type.getSimpleName());
        }
        return type.cast(value);
    }

    /** Records an argument value (called by the argument node that parsed it). */
    public void putArgument(String name, Object value) {
        arguments.put(name, value);
    }
}
