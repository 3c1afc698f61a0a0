package standin;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in host state (not part of any real API): the folders the run was started with, which optional
 * mods count as loaded, and the lines the host makes visible (chat, sent commands, clipboard writes,
 * placements, recipe look-ups, tooltips, files written). Owned by the launcher.
 */
public final class Host {
    public static Path gameDir = Path.of("run");
    public static Path configDir = gameDir.resolve("config");
    /** Ids of the optional mods that count as loaded (e.g. "litematica", "jei"). */
    public static final Set<String> loadedMods = new HashSet<>();
    /** Every mod the loader lists (the game, the loader, the mod, the optional mods), id to version. */
    public static final Map<String, String> mods = new LinkedHashMap<>();

    private static final List<String> LINES = Collections.synchronizedList(new ArrayList<>());

    private Host() {
    }

    /** Prints a line the user sees and records it, e.g. {@code out("chat", "Hello")} prints "[chat] Hello". */
    public static void out(String kind, String text) {
        String line = "[" + kind + "] " + text;
        LINES.add(line);
        System.out.println(line);
    }

    /** Every line printed so far, oldest first. */
    public static List<String> lines() {
        synchronized (LINES) {
            return new ArrayList<>(LINES);
        }
    }
}
