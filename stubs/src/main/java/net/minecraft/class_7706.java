package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Stand-in for the game's creative-tab contents: filled for the enabled features and operator rights. */
public class class_7706 {
    private static List<class_1761> shown = List.of();

    private class_7706() {
    }

    /** Fills every tab with the stacks of its enabled items; true when the shown tabs changed. */
    public static synchronized boolean method_47330(ImpliedFeatureSet features, boolean operator, class_7225.class_7874 registries) {
        List<class_1761> now = new ArrayList<>();
        for (class_1761 tab : class_7923.field_44687) {
            tab.shown = tab.items.stream().filter(i -> i.enabled(features)).map(class_1799::new).toList();
            if (!tab.shown.isEmpty() && (operator || !tab.operator)) now.add(tab);
        }
        boolean changed = !now.equals(shown);
        shown = List.copyOf(now);
        return changed;
    }

    /** The tabs shown: those with stacks, operator tabs only for operators. */
    public static synchronized Collection<class_1761> method_47341() {
        return shown;
    }
}
