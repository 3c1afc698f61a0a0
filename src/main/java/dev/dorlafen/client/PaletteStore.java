package dev.dorlafen.client;

import dev.dorlafen.core.palette.Palette;
import dev.dorlafen.core.palette.PaletteCodec;
import dev.dorlafen.core.palette.PaletteEntry;
import dev.dorlafen.core.palette.ShareString;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * The palettes the mod keeps on disk, one JSON file each.
 *
 * <p>Two sets are kept apart. Your own palettes live in the palettes folder.
 * The presets are read out of the jar and never saved.</p>
 */
@Environment(EnvType.CLIENT)
public final class PaletteStore implements PaletteSink {

    /** The shipped palettes, in the order the list shows them. */
    public static final List<String> PRESETS = List.of(
        "medieval", "gothic", "rustic_wood", "modern_clean", "desert",
        "nether", "end", "ocean", "cherry", "industrial");

    /**
     * The store is made on first use, at <config>/dorlafen/palettes. Nothing is read until a
     * list is first asked for.
     */
    public static PaletteStore get() { if (instance == null) instance = new PaletteStore(DorlaFenClient.platform.configDir().resolve("dorlafen").resolve("palettes")); return instance; }
    /**
     * A name can be any length, so a long one has to be cut down to something
     * that fits in a file name on a real filesystem.
     */
    private static final int MAX_FILE_NAME = 60;
    /** The mod's one store. */
    private static PaletteStore instance;

    private final Path dir;

    private final List<Palette> own = new ArrayList<>();
    private final List<Palette> presets = new ArrayList<>();
    /** Where each own palette's file is. */
    private final Map<Palette, Path> files = new IdentityHashMap<>();
    /** Each preset's id. */
    private final Map<Palette, String> presetIds = new IdentityHashMap<>();
    private Palette selected;
    private boolean loaded;

    /** A store that keeps palettes in {@code dir}. */
    public PaletteStore(Path dir) { this.dir = dir; }

    /** The palette folder. */
    public Path dir() { return this.dir; }

    /** Read everything the first time anything asks for it. */
    private void load() {
        if (!this.loaded) reload();
    }

    /** Rebuild both lists from disk and the jar, keeping the selection wherever it still exists. */
    public void reload() {
        this.loaded = true;
        // The selection is remembered by name and kind, because the rebuilt lists hold new Palette
        // objects.
        String was = this.selected == null ? null : this.selected.name;
        boolean wasPreset = this.selected != null && this.selected.preset;
        this.own.clear();
        this.presets.clear();
        // files and presetIds are keyed by identity. The entries for the palettes just dropped
        // must go too, or saved() and presetId() would still answer for them.
        this.files.clear();
        this.presetIds.clear();

        if (Files.isDirectory(this.dir)) {
            try (Stream<Path> listed = Files.list(this.dir)) {
                // Leftover ".json.tmp" files end in ".tmp", so this filter skips them.
                for (Path file : listed.filter(f -> f.getFileName().toString().endsWith(".json")).sorted().toList()) {
                    try {
                        Palette p = PaletteCodec.fromJson(Files.readString(file));
                        // A blank name falls back to the file name, so "gothic-2.json" becomes
                        // "gothic-2".
                        if (p.name == null || p.name.isBlank()) p.name = baseName(file);
                        this.own.add(p);
                        this.files.put(p, file);
                    } catch (IOException | RuntimeException e) {
                        DorlaFenClient.LOGGER.warn("Couldn't read the palette {}", file.getFileName(), e);
                    }
                }
            } catch (IOException e) {
                DorlaFenClient.LOGGER.warn("Couldn't list the palettes folder", e);
            }
        }
        sort();

        for (String id : PRESETS) {
            try (InputStream in = PaletteStore.class.getResourceAsStream("/assets/dorlafen/presets/" + id + ".json")) {
                // A missing resource comes back as null. Turning it into an IOException lets the
                // same catch log it.
                if (in == null) throw new IOException("It's missing from the jar");
                Palette p = PaletteCodec.fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                p.preset = true;
                this.presets.add(p);
                this.presetIds.put(p, id);
            } catch (IOException | RuntimeException e) {
                // Skip this one rather than lose the rest.
                DorlaFenClient.LOGGER.warn("Couldn't read the preset {}", id, e);
            }
        }

        // Find it again if it still exists, and say nothing of it if it doesn't.
        this.selected = null;
        // The match is exact and case-sensitive. If several palettes share the name, the last one
        // wins.
        if (was != null) for (Palette p : wasPreset ? this.presets : this.own) if (p.name.equals(was)) this.selected = p;
    }

    /** Keep the list alphabetical, ignoring case. */
    private void sort() {
        // List.sort is stable, so names that differ only in case keep their file order.
        this.own.sort((a, b) -> a.name.compareToIgnoreCase(b.name));
    }

    /** Your own palettes, alphabetical and safe to change. */
    public List<Palette> own() { load(); return List.copyOf(this.own); }

    /** The presets, in the order the list shows them. */
    public List<Palette> presets() { load(); return List.copyOf(this.presets); }

    /** Both sets, own first, for anything matching across them. */
    public List<Palette> all() {
        // This is a fresh list the caller may change without touching the store.
        load();
        List<Palette> out = new ArrayList<>(this.own);
        out.addAll(this.presets);
        return out;
    }

    /** Whether this is one of your palettes, and so has a file. */
    public boolean saved(Palette p) { return this.files.containsKey(p); }

    /** The id of a shipped preset, or null for one of your own. */
    public String presetId(Palette p) { return this.presetIds.get(p); }

    /** The palette whose blocks new picks join, or null when there isn't one. */
    public Palette selected() { load(); return this.selected; }

    /** Choose which palette new picks join. */
    public void select(Palette p) { load(); this.selected = p; }

    /**
     * A name no existing palette has, kept as close to {@code name} as that
     * allows, so typing "Medieval" adds "Medieval (2)" rather than needing
     * another name first.
     */
    public String unique(String name) {
        load();
        // Only own palettes are checked, ignoring case. With "Medieval" and "Medieval (2)" taken,
        // this gives "Medieval (3)". A blank name starts from "Palette".
        String base = name == null || name.isBlank() ? "Palette" : name.strip();
        String candidate = base;
        int n = 2;
        while (taken(candidate)) candidate = base + " (" + n++ + ')';
        return candidate;
    }

    /** Whether an own palette already has this name, ignoring case. */
    private boolean taken(String name) {
        for (Palette p : this.own) if (p.name.equalsIgnoreCase(name)) return true;
        return false;
    }

    /** A new palette with these entries, marked as yours, saved, and selected. */
    public Palette create(String name, List<PaletteEntry> entries) {
        Palette p = new Palette(unique(name));
        p.entries.addAll(entries);
        return adopt(p);
    }

    /** A copy of this palette under a free name, saved and selected. */
    public Palette copy(Palette source) {
        Palette p = source.copy();
        p.name = unique(source.name);
        return adopt(p);
    }

    /** Add a palette handed over as the codec's own JSON, as one of your own. */
    public Palette importJson(String json) {
        return adoptImported(PaletteCodec.fromJson(json));
    }

    /** Add a palette someone sent as a share string, as one of your own. */
    public Palette importShare(String share) {
        return adoptImported(ShareString.decode(share));
    }

    /** A palette that arrived from another machine is never one of ours, whatever it was called there. */
    private Palette adoptImported(Palette p) {
        // Cleared so save() doesn't refuse it as a preset.
        p.preset = false;
        p.name = unique(p.name);
        return adopt(p);
    }

    /** Adopt a palette that already has a name that's free. */
    private Palette adopt(Palette p) {
        // The palette must be in own before save(), which refuses anything that isn't.
        this.own.add(p);
        sort();
        save(p);
        this.selected = p;
        return p;
    }

    /**
     * Write the palette to its file, putting it there if it has none yet. Writes
     * to a sibling first and moves it into place, so a crash part way through
     * can't leave a file that won't read back. Returns false for a preset, which
     * never writes itself anywhere.
     */
    public boolean save(Palette p) {
        load();
        // Presets and palettes this store doesn't hold are never written.
        if (p.preset || !this.own.contains(p)) return false;
        try {
            Path file = this.files.get(p);
            // A file is chosen only the first time. Later saves reuse it even after a name change,
            // so rename() has to move it.
            if (file == null) file = free(p.name, null);
            write(file, PaletteCodec.toJson(p));
            this.files.put(p, file);
            return true;
        } catch (IOException e) {
            DorlaFenClient.LOGGER.warn("Couldn't save the palette {}", p.name, e);
            return false;
        }
    }

    /** Rename a palette to a free name, moving its file to match so nothing is left under the old name. */
    public boolean rename(Palette p, String name) {
        load();
        if (p.preset || !this.own.contains(p) || name == null || name.isBlank()) return false;
        Path old = this.files.get(p);
        // The new name holds in memory even if the write below fails. That failure is only logged,
        // and true is still returned. The palette is out of the list while the name is made free,
        // so its own name doesn't count as taken.
        this.own.remove(p);
        p.name = unique(name);
        this.own.add(p);
        sort();
        try {
            // Passing the old file as "mine" lets a rename that maps to the same file base keep
            // its own file, not take a "-2" name.
            Path file = free(p.name, old);
            write(file, PaletteCodec.toJson(p));
            this.files.put(p, file);
            // The old file is deleted only once the new one is written.
            if (old != null && !old.equals(file)) Files.deleteIfExists(old);
        } catch (IOException e) {
            DorlaFenClient.LOGGER.warn("Couldn't move the palette {} to its new name", p.name, e);
        }
        return true;
    }

    /** Delete a palette, from the list and from disk. */
    public boolean delete(Palette p) {
        load();
        if (p.preset || !this.own.remove(p)) return false;
        // Dropped so that later picks don't join a palette that is gone.
        if (this.selected == p) this.selected = null;
        Path file = this.files.remove(p);
        try { if (file != null) Files.deleteIfExists(file); } catch (IOException e) {
            DorlaFenClient.LOGGER.warn("Couldn't delete {}", file.getFileName(), e);
        }
        return true;
    }

    /** A file name no other palette is using, or {@code mine} if that's the one it already owns. */
    private Path free(String name, Path mine) {
        String base = fileBase(name);
        for (int n = 1; ; n++) {
            // For example, "Rustic Wood" gives rustic-wood.json, then rustic-wood-2.json, and so
            // on. Only the disk is checked.
            Path candidate = this.dir.resolve(base + (n == 1 ? "" : "-" + n) + ".json");
            if (candidate.equals(mine) || !Files.exists(candidate)) return candidate;
        }
    }

    /** The file name a palette's name is stored under. Never empty, so a blank name still gets a file. */
    static String fileBase(String name) {
        // Lowercased in Locale.ROOT. Each run of other characters becomes one '-', with none
        // leading or trailing, and the length is capped at 60. For example, "  My Palette!! v2"
        // becomes "my-palette-v2".
        StringBuilder safe = new StringBuilder();
        String lower = name == null ? "" : name.toLowerCase(Locale.ROOT);
        int i = 0;
        while (i < lower.length() && safe.length() < MAX_FILE_NAME) {
            int c = lower.codePointAt(i);
            i += Character.charCount(c);
            if (Character.isLetterOrDigit(c)) safe.appendCodePoint(c);
            else if (!safe.isEmpty() && safe.charAt(safe.length() - 1) != '-') safe.append('-');
        }
        while (!safe.isEmpty() && safe.charAt(safe.length() - 1) == '-') safe.setLength(safe.length() - 1);
        // A name with no letters or digits gets "palette".
        return safe.isEmpty() ? "palette" : safe.toString();
    }

    /** The file's name without its {@code .json} ending, for a palette that has no name of its own. */
    private static String baseName(Path file) {
        String name = file.getFileName().toString();
        // Only called on files that passed the ".json" filter in reload().
        return name.substring(0, name.length() - ".json".length());
    }

    /** Write via a sibling and a move, so a crash mid-write can't leave a half file the reader then fails on at every startup. */
    private void write(Path file, String json) throws IOException {
        // Makes the folder, so the first save works before it exists.
        Files.createDirectories(this.dir);
        Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
        Files.writeString(tmp, json, StandardCharsets.UTF_8);
        try {
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException ignored) {
            // Some file systems can't move atomically, so fall back to a plain move.
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    @Override
    public void add(String blockId, String properties) {
        load();
        // The selected palette if it's your own, a fresh one otherwise.
        PaletteEntry entry = new PaletteEntry(blockId, properties);
        // A preset is never changed. Picks made while one is selected start a new palette instead.
        if (this.selected != null && !this.selected.preset) { this.selected.entries.add(entry); save(this.selected); return; }
        // create() selects the new palette, so the picks that follow join it.
        create("Palette", List.of(entry));
    }

    @Override
    public boolean createPalette(String name, List<PaletteEntry> entries) {
        // This store can always make palettes, so the caller's entries are never kept back.
        create(name, entries);
        return true;
    }
}
