package net.minecraft;

/** Stand-in for the game's resource identifier ({@code namespace:path}, namespace "minecraft" by default). */
public final class class_2960 {
    private final String namespace, path;

    private class_2960(String namespace, String path) {
        // Both parts need at least one character here, while the game accepts an empty path.
        if (!namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9_.\\-/]+")) {
            throw new IllegalArgumentException("Bad identifier: " + namespace + ":" + path);
        }
        this.namespace = namespace;
        this.path = path;
    }

    public static class_2960 method_60655(String namespace, String path) {
        return new class_2960(namespace, path);
    }

    public static class_2960 method_60656(String path) {
        return new class_2960("minecraft", path);
    }

    /** Parses {@code ns:path} or {@code path}; throws on a malformed id. */
    public static class_2960 method_60654(String id) {
        int colon = id.indexOf(':');
        // A leading colon, as in ":stone", gives an empty namespace and throws here, while the
        // game gives such an id the default namespace.
        return colon < 0 ? method_60656(id) : new class_2960(id.substring(0, colon), id.substring(colon + 1));
    }

    /** Like {@link #method_60654}, but null on a malformed id. */
    public static class_2960 method_12829(String id) {
        try {
            return method_60654(id);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public String method_12836() {
        return namespace;
    }

    public String method_12832() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2960 id && id.namespace.equals(namespace) && id.path.equals(path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
