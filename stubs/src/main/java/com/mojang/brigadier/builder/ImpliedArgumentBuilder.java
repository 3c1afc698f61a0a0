package com.mojang.brigadier.builder;

import com.mojang.brigadier.ImpliedCommand;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for brigadier's argument builder, the common base of the literal and argument builders.
 * The builders are the command tree's nodes themselves: {@code then} adds a child node, {@code executes}
 * sets what runs when a typed line ends on this node. {@link com.mojang.brigadier.CommandDispatcher} walks them.
 */
public abstract class ImpliedArgumentBuilder<S, T extends ImpliedArgumentBuilder<S, T>> {
    private final String name;
    private final List<ImpliedArgumentBuilder<S, ?>> children = new ArrayList<>();
    private ImpliedCommand<S> command;

    protected ImpliedArgumentBuilder(String name) {
        this.name = name;
    }

    @SuppressWarnings("unchecked")
    public T then(ImpliedArgumentBuilder<S, ?> child) {
        children.add(child);
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T executes(ImpliedCommand<S> command) {
        this.command = command;
        return (T) this;
    }

    public String getName() {
        return name;
    }

    public List<ImpliedArgumentBuilder<S, ?>> getChildren() {
        return children;
    }

    /** What runs when a line ends on this node, or null. */
    public ImpliedCommand<S> getCommand() {
        return command;
    }

    /** The node as a usage line shows it: the literal itself, or {@code <name>} for an argument. */
    public abstract String usage();

    /**
     * Reads this node's text starting at {@code pos}: returns where it ends, or -1 when it is not this node;
     * an argument stores its value in {@code context}. Throws when an argument's text is malformed.
     */
    public abstract int parse(String line, int pos, CommandContext<S> context) throws CommandSyntaxException;

    /** Adds the completions this node offers when its text starts at {@code pos} and runs to the line's end. */
    public abstract void suggest(String line, int pos, CommandContext<S> context, List<String> out);
}
