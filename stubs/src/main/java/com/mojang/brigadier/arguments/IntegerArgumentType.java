package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Stand-in for brigadier's integer argument: one space-delimited word holding a whole number. */
public class IntegerArgumentType implements ImpliedArgumentType<Integer> {
    public static IntegerArgumentType integer() {
        return new IntegerArgumentType();
    }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }

    protected IntegerArgumentType() {
    }

    @Override
    public int end(String line, int start) {
        // Runs to the next space; brigadier's reader stops at the first character not allowed in
        // numbers.
        int space = line.indexOf(' ', start);
        return space < 0 ? line.length() : space;
    }

    @Override
    public Integer parse(String text) throws CommandSyntaxException {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid integer '" + text + "'");
        }
    }
}
