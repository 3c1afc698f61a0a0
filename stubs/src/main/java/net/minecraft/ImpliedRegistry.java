package net.minecraft;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * Stand-in for the game's registry: values by id in registration order, ids by value, and tags.
 * It is also its own registry lookup (class_7225.ImpliedRegistryLookup).
 */
public class ImpliedRegistry<T> implements Iterable<T>, class_7225.ImpliedRegistryLookup<T> {
    /** A registered value with its key. */
    record Ref<T>(class_5321<T> key, T comp_349) implements class_6880.class_6883<T> {}

    final class_5321<? extends ImpliedRegistry<T>> key;
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new IdentityHashMap<>();
    private final Map<class_2960, List<T>> tags = new LinkedHashMap<>();

    public ImpliedRegistry(class_5321<? extends ImpliedRegistry<T>> key) {
        this.key = key;
    }

    /** Stand-in only: adds a value under an id (ids are unique). */
    public synchronized <V extends T> V register(class_2960 id, V value) {
        if (byId.putIfAbsent(id, value) != null) throw new IllegalStateException("Registered twice: " + id);
        ids.put(value, id);
        return value;
    }

    /** Stand-in only: puts a registered value into a tag. */
    public synchronized void tag(class_2960 tag, T value) {
        tags.computeIfAbsent(tag, t -> new ArrayList<>()).add(value);
    }

    /** Stand-in only: empties the registry before another pack is loaded. */
    public synchronized void clear() {
        byId.clear();
        ids.clear();
        tags.clear();
    }

    public boolean method_10250(class_2960 id) {
        return byId.containsKey(id);
    }

    public Optional<T> method_17966(class_2960 id) {
        return Optional.ofNullable(byId.get(id));
    }

    /** The id of a value; null when it is not registered. */
    public class_2960 method_10221(T value) {
        return ids.get(value);
    }

    public Iterable<class_6880<T>> method_40286(class_6862<T> tag) {
        return tags.getOrDefault(tag.id(), List.of()).stream().<class_6880<T>>map(this::ref).toList();
    }

    public int method_10204() {
        return byId.size();
    }

    public Iterator<T> iterator() {
        return List.copyOf(byId.values()).iterator();
    }

    public Optional<class_6880.class_6883<T>> method_46746(class_5321<T> key) {
        return method_17966(key.method_29177()).map(this::ref);
    }

    public Stream<class_5321<T>> method_46754() {
        return List.copyOf(byId.keySet()).stream().map(id -> class_5321.method_29179(key, id));
    }

    public Stream<class_6880.class_6883<T>> method_42017() {
        return List.copyOf(byId.values()).stream().map(this::ref);
    }

    private class_6880.class_6883<T> ref(T value) {
        return new Ref<>(class_5321.method_29179(key, ids.get(value)), value);
    }
}
