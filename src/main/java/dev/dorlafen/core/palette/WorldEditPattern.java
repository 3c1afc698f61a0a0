package dev.dorlafen.core.palette;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a palette into a WorldEdit pattern you can paste into the chat.
 *
 * <p>WorldEdit writes a pattern weighted like "30%stone,70%oak_planks": every block is its own
 * share. A weight says how often a block comes up, so the weight rides along as the share. When
 * there are more than a hundred entries the shares cannot all be whole percentages, and the
 * weights go across unscaled.
 */
public final class WorldEditPattern {

    /** The commands a palette can stand in for, minus the slash: these are checked. */
    public static final List<String> COMMANDS = List.of("set", "replace", "walls", "outline", "overlay");

    private WorldEditPattern() {}

    /** The palette as a pattern, weighted only if the weights are not all 1. */
    public static String of(Palette p) {
        List<PaletteEntry> entries = p.entries;
        // allMatch is true on an empty list, so an empty palette gives an empty pattern and never
        // reaches percentages, whose loops need at least one entry.
        boolean even = entries.stream().allMatch(e -> e.weight() == 1);
        // Up to 100 entries, every one can get at least 1% and the shares are scaled to 100;
        // beyond that, the weights go through as they are.
        int[] shares = even ? null : entries.size() > 100 ? weights(entries) : percentages(entries);
        List<String> parts = new ArrayList<>(entries.size());
        for (int i = 0; i < entries.size(); i++) {
            // Short ids plus blockstates.
            String block = entries.get(i).shortIdWithProperties();
            parts.add(shares == null ? block : shares[i] + "%" + block);
        }
        return String.join(",", parts);
    }

    /**
     * A WorldEdit command with this palette as its pattern. Throws for an unknown command, an
     * empty palette, or a {@code replace} with nothing to replace.
     */
    public static String command(String which, Palette p, String replaceFrom) {
        if (which == null || !COMMANDS.contains(which)) {
            throw new IllegalArgumentException("Unknown WorldEdit command: " + which);
        }
        if (p.entries.isEmpty()) {
            throw new IllegalArgumentException("The palette is empty");
        }
        if (!which.equals("replace")) {
            return "//" + which + " " + of(p);
        }
        if (replaceFrom == null || replaceFrom.isBlank()) {
            throw new IllegalArgumentException("Replace needs the blocks to replace");
        }
        // replaceFrom goes in stripped, but otherwise as given.
        return "//replace " + replaceFrom.strip() + " " + of(p);
    }

    private static int[] weights(List<PaletteEntry> entries) {
        return entries.stream().mapToInt(PaletteEntry::weight).toArray();
    }

    // The largest-remainder method: whole percentages, every entry keeping at least 1, that add
    // up to exactly 100 and keep the weights' proportions as close as whole numbers allow.
    private static int[] percentages(List<PaletteEntry> entries) {
        int n = entries.size();
        long total = 0;
        for (PaletteEntry e : entries) {
            total += e.weight();
        }
        int[] out = new int[n];
        long[] remainder = new long[n];
        int left = 100;
        for (int i = 0; i < n; i++) {
            // Weights are ints, so each product and the running total fit in a long.
            long scaled = entries.get(i).weight() * 100L;
            out[i] = (int) (scaled / total);
            remainder[i] = scaled % total;
            left -= out[i];
        }
        // With weights 1, 1, 1, each gets 33 with a remainder of 1, and one point is left. Ties go
        // to the earliest index (strict >), giving 34, 33, 33. A remainder of -1 keeps an entry
        // from winning twice.
        while (left > 0) {
            int best = 0;
            for (int i = 1; i < n; i++) {
                if (remainder[i] > remainder[best]) {
                    best = i;
                }
            }
            out[best]++;
            remainder[best] = -1;
            left--;
        }
        // Weights 1 and 200 first round to 0 and 100. The zero takes a point from the largest
        // share, giving 1 and 99, and the sum stays 100.
        for (int i = 0; i < n; i++) {
            if (out[i] <= 0) {
                int largest = 0;
                for (int j = 1; j < n; j++) {
                    if (out[j] > out[largest]) {
                        largest = j;
                    }
                }
                out[largest]--;
                out[i] = 1;
            }
        }
        return out;
    }
}
