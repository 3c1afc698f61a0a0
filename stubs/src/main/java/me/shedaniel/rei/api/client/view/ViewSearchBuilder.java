package me.shedaniel.rei.api.client.view;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import me.shedaniel.rei.api.common.util.ImpliedEntryStack;
import net.minecraft.class_1799;
import net.minecraft.class_7923;
import standin.Host;

/** Stand-in for REI's recipe-view search: collects what to show recipes for; opening prints it. */
public class ViewSearchBuilder {
    private final List<ImpliedEntryStack<?>> recipesFor = new ArrayList<>();

    public static ViewSearchBuilder builder() {
        return new ViewSearchBuilder();
    }

    protected ViewSearchBuilder() {
    }

    public ViewSearchBuilder addRecipesFor(ImpliedEntryStack<?> stack) {
        recipesFor.add(stack);
        return this;
    }

    /** Prints the look-up; false when nothing was asked for. */
    public boolean open() {
        if (recipesFor.isEmpty()) {
            return false;
        }
        Host.out("recipes", "REI: show recipes for " + recipesFor.stream()
                .map(e -> e.value() instanceof class_1799 stack
                        ? String.valueOf(class_7923.field_41178.method_10221(stack.method_7909()))
                        : String.valueOf(e.value()))
                .collect(Collectors.joining(", ")));
        // True whenever anything was asked for; REI's open also gives false when no recipe matches
        // the stacks.
        return true;
    }
}
