package net.minecraft;

import java.util.List;

/** Stand-in for the game's container component: the stacks in slot order. */
public final class class_9288 {
    private final List<class_1799> stacks;

    private class_9288(List<class_1799> stacks) {
        this.stacks = stacks;
    }

    public static class_9288 method_57493(List<class_1799> stacks) {
        return new class_9288(stacks.stream().map(class_1799::method_7972).toList());
    }

    /** Stand-in only: the stacks held. */
    public List<class_1799> stacks() {
        return stacks;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof class_9288 c) || c.stacks.size() != stacks.size()) return false;
        for (int i = 0; i < stacks.size(); i++) {
            class_1799 a = stacks.get(i), b = c.stacks.get(i);
            if (a.method_7947() != b.method_7947() || !class_1799.method_31577(a, b)) return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The hash here is only the stack count, unlike the game, which hashes the stacks'
        // contents.
        return stacks.size();
    }
}
