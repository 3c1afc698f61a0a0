package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

/** Stand-in for brigadier's string argument; only the greedy kind (the rest of the line) is used. */
public class StringArgumentType implements ImpliedArgumentType<String> {
    public static StringArgumentType greedyString() {
        return new StringArgumentType();
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    protected StringArgumentType() {
    }

    @Override
    public int end(String line, int start) {
        return line.length();
    }

    @Override
    public String parse(String text) {
        return text;
    }
}
