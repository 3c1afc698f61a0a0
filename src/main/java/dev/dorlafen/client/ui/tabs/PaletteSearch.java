package dev.dorlafen.client.ui.tabs;

import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * How a palette search is read: the query is split into words, and each word is looked for on its own.
 */
@Environment(value = EnvType.CLIENT)
final class PaletteSearch {

    private PaletteSearch() {}

    /**
     * Whether a block is what was asked for: every word in the query has to be found, ignoring case, in the name or in
     * any of the block's tags.
     */
    static boolean matches(String query, String name, List<String> tags) {
        String in = name.toLowerCase(Locale.ROOT);
        List<String> labels = tags.stream().map(t -> t.toLowerCase(Locale.ROOT)).toList();

        // Stripping first avoids an empty leading word. A blank query still yields one empty word,
        // which every name contains, so it matches everything.
        for (String word : query.toLowerCase(Locale.ROOT).strip().split("\\s+")) {
            // Words are matched independently, so one word can match the name and another a tag.
            if (in.contains(word)) continue;
            if (labels.stream().noneMatch(t -> t.contains(word))) return false;
        }
        return true;
    }
}
