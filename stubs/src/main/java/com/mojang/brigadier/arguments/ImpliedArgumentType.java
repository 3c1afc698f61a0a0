package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Stand-in for brigadier's argument type: how far an argument's text reaches and what value it gives. */
public interface ImpliedArgumentType<T> {
    /** Where the argument's text ends (exclusive) when it starts at {@code start} in {@code line}. */
    int end(String line, int start);

    /** The value of the argument's text. */
    T parse(String text) throws CommandSyntaxException;
}
