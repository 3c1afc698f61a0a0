/*
 * Parses and runs lines against the trees added by register, like brigadier's dispatcher. Both
 * execute and suggest ignore their source argument and start from an empty context, whereas
 * brigadier builds the context from the source.
 */
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ImpliedArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Stand-in for brigadier's dispatcher: holds the registered command trees, runs a typed line (without
 * the leading slash) and lists completions for it. Words are separated by single spaces; at each step a
 * matching literal wins over the arguments, and the node the line ends on runs its command.
 */
public class CommandDispatcher<S> {
    private final List<LiteralArgumentBuilder<S>> roots = new ArrayList<>();

    /**
     * Only appends the tree and returns nothing. Brigadier instead merges a root that shares a
     * literal name into the existing one and returns the built node. Here, two roots with one name
     * stay separate, and the first registered wins.
     */
    public void register(LiteralArgumentBuilder<S> root) {
        roots.add(root);
    }

    /** Parses and runs {@code line}; returns the command's result, throws when the line doesn't parse. */
    public int execute(String line, S source) throws CommandSyntaxException {
        CommandContext<S> context = new CommandContext<>();
        List<? extends ImpliedArgumentBuilder<S, ?>> options = roots;
        ImpliedArgumentBuilder<S, ?> node = null;
        StringBuilder path = new StringBuilder();
        int pos = 0;
        while (true) {
            ImpliedArgumentBuilder<S, ?> next = null;
            CommandSyntaxException bad = null;
            int end = -1;
            for (ImpliedArgumentBuilder<S, ?> child : literalsFirst(options)) {
                try {
                    end = child.parse(line, pos, context);
                } catch (CommandSyntaxException e) {
                    bad = bad == null ? e : bad;
                    continue;
                }
                if (end >= 0) {
                    next = child;
                    break;
                }
            }
            if (next == null) {
                int wordEnd = line.indexOf(' ', pos);
                String here = here(line, wordEnd < 0 ? line.length() : wordEnd);
                if (node == null) {
                    throw new CommandSyntaxException("Unknown or incomplete command: " + here);
                }
                throw new CommandSyntaxException("Incorrect argument for command"
                        + (bad != null ? " (" + bad.getMessage() + ")" : "") + ": " + here + usage(path, node));
            }
            node = next;
            path.append(path.isEmpty() ? "" : " ").append(node.usage());
            if (end == line.length()) {
                if (node.getCommand() == null) {
                    throw new CommandSyntaxException("Unknown or incomplete command: " + here(line, end) + usage(path, node));
                }
                return node.getCommand().run(context);
            }
            pos = end + 1;
            options = node.getChildren();
        }
    }

    /** The completions for the last word of {@code line}: matching literals and the arguments' suggestions. */
    public List<String> suggest(String line, S source) {
        List<String> out = new ArrayList<>();
        collect(roots, line, 0, new CommandContext<>(), out);
        return out.stream().distinct().toList();
    }

    private void collect(List<? extends ImpliedArgumentBuilder<S, ?>> options, String line, int pos,
            CommandContext<S> context, List<String> out) {
        List<ImpliedArgumentBuilder<S, ?>> ordered = literalsFirst(options);
        for (ImpliedArgumentBuilder<S, ?> child : ordered) {
            child.suggest(line, pos, context, out);
        }
        for (ImpliedArgumentBuilder<S, ?> child : ordered) {
            int end;
            try {
                end = child.parse(line, pos, context);
            } catch (CommandSyntaxException e) {
                continue;
            }
            if (end >= 0 && end < line.length()) {
                collect(child.getChildren(), line, end + 1, context, out);
                return;
            }
        }
    }

    private List<ImpliedArgumentBuilder<S, ?>> literalsFirst(List<? extends ImpliedArgumentBuilder<S, ?>> options) {
        return Stream.concat(options.stream().filter(o -> o instanceof LiteralArgumentBuilder),
                options.stream().filter(o -> !(o instanceof LiteralArgumentBuilder))).toList();
    }

    private static String here(String line, int pos) {
        return line.substring(0, pos) + "<--[HERE]";
    }

    /** "; usage: " and the path to the node followed by what may come after it. */
    private static String usage(CharSequence path, ImpliedArgumentBuilder<?, ?> node) {
        StringBuilder usage = new StringBuilder("; usage: ").append(path);
        while (node.getChildren().size() == 1) {
            node = node.getChildren().get(0);
            usage.append(' ').append(node.usage());
        }
        if (!node.getChildren().isEmpty()) {
            usage.append(node.getChildren().stream().map(ImpliedArgumentBuilder::usage)
                    .collect(Collectors.joining("|", " (", ")")));
        }
        return usage.toString();
    }
}
