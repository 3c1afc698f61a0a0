package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Stand-in for the game's component changes of a stack against its item's defaults (items here have none). */
public class class_9326 {
    private final Map<class_9331<?>, Object> added;

    public class_9326(Map<class_9331<?>, Object> added) {
        this.added = Map.copyOf(added);
    }

    /** Whether nothing changed. */
    public boolean method_57848() {
        return added.isEmpty();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public class_9326.class_9484 method_58759() {
        List<class_9336<?>> set = new ArrayList<>();
        added.forEach((type, value) -> set.add(new class_9336(type, value)));
        return new class_9484(set, List.of());
    }

    /** The changes split into added components (comp_2554) and removed types (comp_2555). */
    public record class_9484(Iterable<class_9336<?>> comp_2554, Iterable<class_9331<?>> comp_2555) {
    }
}
