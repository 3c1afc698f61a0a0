package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Stand-in for the game's creative tab: the items the pack puts in it; shown stacks are set by class_7706. */
public class class_1761 {
    /** Whether only operators see it. */
    public final boolean operator;
    /** The items the pack lists in this tab, in order. */
    public final List<class_1792> items = new ArrayList<>();
    List<class_1799> shown = List.of();

    public class_1761(boolean operator) {
        this.operator = operator;
    }

    public class_1761.class_7916 method_47312() {
        return class_7916.field_41052;
    }

    public Collection<class_1799> method_47313() {
        return shown;
    }

    /** The kind of tab; every tab the pack defines is a category of items. */
    public static enum class_7916 {
        field_41052;
    }
}
