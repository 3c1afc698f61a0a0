package dev.dorlafen.core.palette;

import java.util.ArrayList;
import java.util.List;

/**
 * A named, reusable set of blocks, with tags and notes.
 */
public final class Palette {
    public String name;

    public List<String> tags = new ArrayList<>();

    public String notes = "";

    /**
     * Final, so never null; the codec iterates it without a check.
     */
    public final List<PaletteEntry> entries = new ArrayList<>();

    public Palette() { this(""); }

    public Palette(String name) { this.name = name; }


    /**
     * Whether this palette is a preset. It is neither read from nor written to
     * JSON, and a copy is not one.
     */
    public boolean preset;

    /** A copy with its own tag and entry lists. */
    public Palette copy() {
        // The new copy's preset flag stays false.
        Palette out = new Palette(name);
        out.tags.addAll(tags);
        out.notes = notes;
        // The entry objects are the same ones as in this palette; only the list is new.
        out.entries.addAll(entries);
        return out;
    }
}
