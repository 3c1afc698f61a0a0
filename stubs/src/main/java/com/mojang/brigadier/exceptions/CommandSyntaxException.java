package com.mojang.brigadier.exceptions;

/** Stand-in for brigadier's syntax error: a typed command line that doesn't parse (checked, as in brigadier). */
public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
