package dev.dorlafen.client;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.List;

import standin.Host;
import standin.Launcher;

/** Test helper for the client-side job tests: starts the stand-in game, runs typed lines through it and reads private state. */
public final class ClientPlay {
    private ClientPlay() {
    }

    /** Starts the game in {@code game}, with the optional mods named (comma separated, may be empty). */
    public static void start(Path game, String mods) throws Exception {
        Launcher.start(mods.isEmpty() ? Launcher.Options.parse("--game", game.toString())
                : Launcher.Options.parse("--game", game.toString(), "--mods", mods));
    }

    /** Runs the typed lines one by one; returns the lines printed meanwhile, as one text. None may be an error. */
    public static String run(String... lines) {
        int from = Host.lines().size();
        for (String line : lines) Launcher.run(line);
        List<String> all = Host.lines();
        String out = String.join("\n", all.subList(from, all.size()));
        assertFalse(out.contains("[error]"), out);
        return out;
    }

    /** A field's value, private or not, looked up through the superclasses; {@code on} is the object, or its class for a static field. */
    @SuppressWarnings("unchecked")
    public static <T> T get(Object on, String name) {
        for (Class<?> c = on instanceof Class<?> k ? k : on.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(on instanceof Class<?> ? null : on);
            } catch (NoSuchFieldException e) {
                // look further up
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("no field " + name);
    }

    /** Calls a method, private or not, whose parameters are exactly the arguments' classes. */
    public static Object call(Object on, String name, Object... args) throws ReflectiveOperationException {
        Class<?> type = on instanceof Class<?> c ? c : on.getClass();
        for (Method m : type.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(on instanceof Class<?> ? null : on, args);
            }
        }
        throw new NoSuchMethodException(name);
    }
}
