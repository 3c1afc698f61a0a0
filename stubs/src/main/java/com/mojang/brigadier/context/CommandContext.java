package com.mojang.brigadier.context;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for brigadier's command context: the typed line, its source and the argument values parsed so far. */
public class CommandContext<S> {
    private final S source;
    private final String input;
    private final Map<String, Object> arguments = new HashMap<>();

    public CommandContext(S source, String input) {
        this.source = source;
        this.input = input;
    }

    public S getSource() {
        return source;
    }

    public String getInput() {
        return input;
    }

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
