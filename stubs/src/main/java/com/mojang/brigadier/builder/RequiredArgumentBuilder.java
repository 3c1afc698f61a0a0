package com.mojang.brigadier.builder;

import com.mojang.brigadier.ImpliedSuggestionProvider;
import com.mojang.brigadier.arguments.ImpliedArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.List;

/** Stand-in for brigadier's argument builder: a named node whose text its argument type parses into a value. */
public class RequiredArgumentBuilder<S, T> extends ImpliedArgumentBuilder<S, RequiredArgumentBuilder<S, T>> {
    private final ImpliedArgumentType<T> type;
    private ImpliedSuggestionProvider<S> provider;

    public static <S, T> RequiredArgumentBuilder<S, T> argument(String name, ImpliedArgumentType<T> type) {
        return new RequiredArgumentBuilder<>(name, type);
    }

    protected RequiredArgumentBuilder(String name, ImpliedArgumentType<T> type) {
        super(name);
        this.type = type;
    }

    public RequiredArgumentBuilder<S, T> suggests(ImpliedSuggestionProvider<S> provider) {
        this.provider = provider;
        return this;
    }

    @Override
    public String usage() {
        return "<" + getName() + ">";
    }

    @Override
    public int parse(String line, int pos, CommandContext<S> context) throws CommandSyntaxException {
        int end = type.end(line, pos);
        if (end <= pos) {
            return -1;
        }
        context.putArgument(getName(), type.parse(line.substring(pos, end)));
        return end;
    }

    @Override
    public void suggest(String line, int pos, CommandContext<S> context, List<String> out) {
        if (provider != null && type.end(line, pos) == line.length()) {
            // Waits on the provider's future with join; brigadier's dispatcher instead combines
            // the suggestion futures and completes its own later.
            out.addAll(provider.getSuggestions(context, new SuggestionsBuilder(line, pos)).join().getList());
        }
    }
}
