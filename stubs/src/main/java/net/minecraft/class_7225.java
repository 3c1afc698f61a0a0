package net.minecraft;

import com.mojang.serialization.DynamicOps;

import java.util.LinkedHashMap;
import java.util.Optional;
import java.util.Map;
import java.util.stream.Stream;

/** Stand-in for the game's registry lookups (outer holder of class_7874). */
public class class_7225 {
    private class_7225() {
    }

    /** The entries of one registry; implemented by ImpliedRegistry. */
    public static interface ImpliedRegistryLookup<T> {
        Optional<class_6880.class_6883<T>> method_46746(class_5321<T> key);

        Stream<class_5321<T>> method_46754();

        Stream<class_6880.class_6883<T>> method_42017();
    }

    /** A lookup of every registry by its key. */
    public static interface class_7874 {
        /** A lookup over the given registry lookups (each one an ImpliedRegistry). */
        static class_7225.class_7874 method_46761(Stream<class_7225.ImpliedRegistryLookup<?>> lookups) {
            Map<class_5321<?>, ImpliedRegistry<?>> byKey = new LinkedHashMap<>();
            lookups.forEach(l -> byKey.put(((ImpliedRegistry<?>) l).key, (ImpliedRegistry<?>) l));
            return new Of(byKey);
        }

        <T> class_7225.ImpliedRegistryLookup<T> method_46762(class_5321<? extends ImpliedRegistry<? extends T>> registry);

        Stream<class_5321<? extends ImpliedRegistry<?>>> method_55282();

        <T> class_6903<T> method_57093(DynamicOps<T> ops);
    }

    /** The lookup the stand-in hands out: registries by key; throws for a registry it does not hold. */
    record Of(Map<class_5321<?>, ImpliedRegistry<?>> byKey) implements class_7874 {
        @SuppressWarnings("unchecked")
        public <T> ImpliedRegistryLookup<T> method_46762(class_5321<? extends ImpliedRegistry<? extends T>> registry) {
            ImpliedRegistry<?> found = byKey.get(registry);
            if (found == null) throw new IllegalStateException("Missing registry: " + registry);
            return (ImpliedRegistryLookup<T>) found;
        }

        @SuppressWarnings("unchecked")
        public Stream<class_5321<? extends ImpliedRegistry<?>>> method_55282() {
            return byKey.keySet().stream().map(k -> (class_5321<? extends ImpliedRegistry<?>>) k);
        }

        public <T> class_6903<T> method_57093(DynamicOps<T> ops) {
            return new class_6903<>(ops);
        }
    }
}
