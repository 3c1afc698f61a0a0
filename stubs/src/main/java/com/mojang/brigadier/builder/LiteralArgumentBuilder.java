package com.mojang.brigadier.builder;

import com.mojang.brigadier.context.CommandContext;
import java.util.List;
import java.util.Locale;

/** Stand-in for brigadier's literal builder: a node matched by one fixed word. */
public class LiteralArgumentBuilder<S> extends ImpliedArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    protected LiteralArgumentBuilder(String name) {
        super(name);
    }

    @Override
    public String usage() {
        return getName();
    }

    @Override
    public int parse(String line, int pos, CommandContext<S> context) {
        int end = line.indexOf(' ', pos);
        end = end < 0 ? line.length() : end;
        return line.substring(pos, end).equals(getName()) ? end : -1;
    }

    @Override
    public void suggest(String line, int pos, CommandContext<S> context, List<String> out) {
        String typed = line.substring(pos);
        // Only the typed text is lowercased; brigadier lowercases the literal too, so capitalised
        // literals match differently.
        if (typed.indexOf(' ') < 0 && getName().startsWith(typed.toLowerCase(Locale.ROOT))) {
            out.add(getName());
        }
    }
}
