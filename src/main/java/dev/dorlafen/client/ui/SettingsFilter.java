package dev.dorlafen.client.ui;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * The settings tab's search logic, kept apart from the tab's widgets.
 */
@Environment(EnvType.CLIENT)
final class SettingsFilter {

    private SettingsFilter() {}

    /**
     * Whether {@code text} matches {@code search}: every whitespace-separated word of the search
     * must appear in the text, case-insensitively.  (Substring, not prefix.)
     */
    static boolean matches(String search, String text) {
        // Locale.ROOT keeps case folding the same under every system locale.
        String in = text.toLowerCase(Locale.ROOT);
        // A blank search trims to "", splits into one empty word, and every text contains "", so
        // everything matches.
        for (String word : search.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
            if (!in.contains(word)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Filter grouped names by search: keep only groups with matching entries, entries only their
     * own.  {@code text} maps a name to the string searched against.
     */
    static Map<String, List<String>> filter(
            Map<String, List<String>> groups, String search,
            Function<String, String> text) {
        // Insertion order keeps groups, and rows within them, in input order; groups with no match
        // are dropped and the input is left unchanged.
        var shown = new LinkedHashMap<String, List<String>>();
        for (var group : groups.entrySet()) {
            var rows = new ArrayList<String>();
            for (String name : group.getValue()) {
                if (matches(search, text.apply(name))) {
                    rows.add(name);
                }
            }
            if (!rows.isEmpty()) {
                shown.put(group.getKey(), rows);
            }
        }
        return shown;
    }
}
