package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;

/** Stand-in for brigadier's command: what a node runs when a typed line ends on it (lambdas ctx -> int). */
@FunctionalInterface
public interface ImpliedCommand<S> {
    int run(CommandContext<S> context);
}
