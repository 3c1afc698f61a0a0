package net.minecraft;

/** Stand-in for the game's registry key: a value's id within the registry named {@code registry}. */
public final class class_5321<T> {
    private final class_2960 registry, id;

    private class_5321(class_2960 registry, class_2960 id) {
        this.registry = registry;
        this.id = id;
    }

    public static <T> class_5321<T> method_29179(class_5321<? extends ImpliedRegistry<T>> registry, class_2960 id) {
        return new class_5321<>(registry.id, id);
    }

    /** The key of a registry itself (held in the root registry). */
    public static <T> class_5321<ImpliedRegistry<T>> ofRegistry(String id) {
        return new class_5321<>(class_2960.method_60656("root"), class_2960.method_60654(id));
    }

    public class_2960 method_29177() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_5321<?> k && k.registry.equals(registry) && k.id.equals(id);
    }

    @Override
    public int hashCode() {
        return registry.hashCode() * 31 + id.hashCode();
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registry + " / " + id + "]";
    }
}
