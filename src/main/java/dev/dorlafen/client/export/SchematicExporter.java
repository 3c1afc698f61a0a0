package dev.dorlafen.client.export;

import dev.dorlafen.client.DorlaFenClient;
import dev.dorlafen.client.ModSettings;
import dev.dorlafen.core.export.Arrangement;
import dev.dorlafen.core.export.LayoutOptions;
import dev.dorlafen.core.export.LitematicBits;
import dev.dorlafen.core.palette.Palette;
import dev.dorlafen.core.palette.PaletteEntry;
import dev.dorlafen.core.palette.ShareString;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_155;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2487;
import net.minecraft.class_2497;
import net.minecraft.class_2499;
import net.minecraft.class_2501;
import net.minecraft.class_2507;
import net.minecraft.class_2512;
import net.minecraft.class_2680;
import net.minecraft.class_2769;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_7923;

/**
 * Arranges a palette on the Core's layout math and writes it to disk, either as a Litematica
 * schematic or as a vanilla {@code .nbt} structure.
 */
@Environment(EnvType.CLIENT)
public final class SchematicExporter {

    /** The Litematica schematic version written. */
    private static final int SCHEMATIC_VERSION = 6;
    private static final int SUB_VERSION = 1;
    private static final String REGION = "Main";

    /** The most characters of the palette's name kept in a file name. */
    private static final int MAX_NAME_LENGTH = 60;

    /** The container an export is written in. */
    @Environment(EnvType.CLIENT)
    public enum Format {
        LITEMATIC("litematic"),
        NBT("nbt");

        /** The file extension written. */
        public final String extension;

        Format(String extension) {
            this.extension = extension;
        }
    }

    /** Where an export was written, and the skipped blocks' ids. */
    @Environment(EnvType.CLIENT)
    public record Result(Path file, List<String> skippedIds) {
    }

    /**
     * No block the palette names is known to the game doing the export, so there is nothing to export.
     */
    @Environment(EnvType.CLIENT)
    public static final class NoBlocksException extends IOException {
        private static final long serialVersionUID = 1L;

        /**
         * Held as an ArrayList, a serializable type, and copied both in and out, so callers can
         * neither change the list nor see later changes.
         */
        private final ArrayList<String> skippedIds;

        NoBlocksException(List<String> skippedIds) {
            super("The palette has no blocks this game knows");
            this.skippedIds = new ArrayList<>(skippedIds);
        }

        /** The ids of the entries that were skipped. */
        public List<String> skippedIds() {
            return List.copyOf(skippedIds);
        }
    }

    /**
     * Writes {@code p} as a Litematica schematic into the export directory, under the player's name.
     */
    public static Result export(Palette p, LayoutOptions o) throws IOException {
        return export(p, o, Format.LITEMATIC);
    }

    /** As {@link #export(Palette,LayoutOptions)}, in the given container format. */
    public static Result export(Palette p, LayoutOptions o, Format format) throws IOException {
        return export(p, o, format, directory(), class_310.method_1551().method_1548().method_1676());
    }

    /**
     * Writes one copy of {@code p}, as {@link #export(Palette,LayoutOptions)} does, but into {@code dir} and
     * under {@code author}.
     */
    public static Result export(Palette p, LayoutOptions o, Path dir, String author) throws IOException {
        return export(p, o, Format.LITEMATIC, dir, author);
    }

    /** As {@link #export(Palette,LayoutOptions,Path,String)}, in the given container format. */
    public static Result export(Palette p, LayoutOptions o, Format format,
            Path dir, String author) throws IOException {
        List<class_2680> states = new ArrayList<>();
        List<PaletteEntry> kept = new ArrayList<>();
        List<String> skipped = new ArrayList<>();
        for (PaletteEntry e : p.entries) {
            class_2680 state = stateFor(e);
            if (state == null) {
                skipped.add(e.idWithProperties());
            } else {
                states.add(state);
                kept.add(e);
            }
        }
        // Thrown only when every entry is unknown; the ids are still reported so the caller can
        // list them.
        if (states.isEmpty()) {
            throw new NoBlocksException(skipped);
        }

        // Weights are taken in the order of kept, so an entry index from the Arrangement also
        // indexes states and kept.
        Arrangement a = Arrangement.of(kept.stream().map(PaletteEntry::weight).toList(), o);
        // Entries from placed() onward did not fit the layout and are reported as skipped, after
        // the unknown ones.
        for (int i = a.placed(); i < states.size(); i++) {
            skipped.add(kept.get(i).idWithProperties());
        }

        // A blank or missing palette name falls back to the file name. This name only reaches
        // Litematica metadata.
        String name = p.name != null && !p.name.isBlank() ? p.name : fileName(p, o);
        class_2487 root = format == Format.NBT
                ? structure(a, states)
                : litematic(a, states, name, author, ShareString.encode(p));
        // The file is always named by fileName, whatever the palette name is.
        return new Result(write(root, dir, fileName(p, o), format.extension), List.copyOf(skipped));
    }

    /** The schematics directory, the configured folder under the game directory or the default one. */
    public static Path directory() throws IOException {
        // A blank setting uses Litematica's folder. A relative path resolves under the game
        // directory, an absolute one replaces it, and ".." segments are collapsed.
        String folder = ModSettings.exportFolder.strip();
        if (folder.isEmpty()) {
            return LitematicaBridge.schematicsDir();
        }

        try {
            return DorlaFenClient.platform.gameDir().resolve(folder).normalize();
        } catch (InvalidPathException e) {
            // The bad setting is rethrown as an IOException, so callers handle a single exception
            // type.
            throw new IOException("\"" + folder + "\" isn't a folder's path", e);
        }
    }

    /**
     * The block state {@code e} names on this game's terms, {@code null} when the id, or any of its
     * properties or their values, is unknown to that block.
     */
    public static class_2680 stateFor(PaletteEntry e) {
        class_2960 id = class_2960.method_12829(e.blockId());
        // A malformed id gives a null id and an unregistered one an empty lookup; both end in
        // null.
        class_2248 block = id == null ? null : class_7923.field_41175.method_17966(id).orElse(null);
        if (block == null) {
            return null;
        }

        class_2680 state = block.method_9564();
        if (e.properties().isBlank()) {
            return state;
        }
        // Each comma-separated pair must be "name=value". One pair without '=', or with an unknown
        // name or value, rejects the whole entry instead of dropping that pair.
        for (String pair : e.properties().split(",")) {
            int eq = pair.indexOf('=');
            class_2769<?> property = eq < 0 ? null
                    : block.method_9595().method_11663(pair.substring(0, eq).strip());
            // The value substring is taken only when '=' was found, because the ternary
            // short-circuits.
            state = property == null ? null : withNamed(state, property, pair.substring(eq + 1).strip());
            if (state == null) {
                return null;
            }
        }
        return state;
    }

    /**
     * The type parameter ties the parsed value to its property's type. An unparseable value gives
     * null.
     */
    private static <T extends Comparable<T>> class_2680 withNamed(
            class_2680 state, class_2769<T> property, String value) {
        return property.method_11900(value)
                .map(v -> state.method_11657(property, v))
                .orElse(null);
    }

    /**
     * A file-system-safe base name: the palette name's lowercased letters and digits, each run of other
     * characters as one dash, followed by the layout's name.
     */
    static String fileName(Palette p, LayoutOptions o) {
        StringBuilder safe = new StringBuilder();
        String name = p.name == null ? "" : p.name.toLowerCase(Locale.ROOT);
        // Code points are read whole, so surrogate pairs aren't split. Unicode letters and digits
        // are kept, and leading separators never produce a dash because safe is still empty.
        for (int i = 0; i < name.length() && safe.length() < MAX_NAME_LENGTH;) {
            int c = name.codePointAt(i);
            i += Character.charCount(c);
            if (Character.isLetterOrDigit(c)) {
                safe.appendCodePoint(c);
            } else if (!safe.isEmpty() && safe.charAt(safe.length() - 1) != '-') {
                safe.append('-');
            }
        }
        // Trailing dashes are trimmed after the cut, so a name cut at 60 right after a separator
        // doesn't end in one. For example, "My  Palette!!" becomes "my-palette".
        while (!safe.isEmpty() && safe.charAt(safe.length() - 1) == '-') {
            safe.setLength(safe.length() - 1);
        }
        // A null name, or one with no letters or digits, becomes "palette".
        if (safe.isEmpty()) {
            safe.append("palette");
        }

        // The layout constant is lowercased with '_' turned into '-'.
        return "chroma-" + safe + "-" + o.layout().name().toLowerCase(Locale.ROOT).replace('_', '-');
    }

    /**
     * Writes {@code root} to a temporary file and moves it onto a freshly claimed name, so an existing
     * export is never overwritten.
     *
     * <p>The file is claimed before any of it is written, so a name taken by a concurrent export is
     * skipped instead of being overwritten.
     */
    private static Path write(class_2487 root, Path dir, String base, String extension) throws IOException {
        Files.createDirectories(dir);
        Path file = null;
        // {@code createFile} fails rather than truncates, so racing writers can't claim one name.
        for (int n = 1; file == null; n++) {
            // Names are tried as base.ext, then base-2.ext, base-3.ext, and so on.
            Path candidate = dir.resolve(base + (n == 1 ? "" : "-" + n) + "." + extension);
            try {
                file = Files.createFile(candidate);
            } catch (FileAlreadyExistsException ignored) {
                // Taken: try the next name.
            }
        }
        Path temp = null;
        try {
            // The temporary file sits in the same directory as the target, so the move stays on
            // one file system.
            temp = writeNew(root, dir, base);
            // Replaces the empty placeholder claimed above.
            Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
            return file;
        } catch (IOException | RuntimeException e) {
            if (temp != null) {
                Files.deleteIfExists(temp);
            }
            // On failure both the temporary file and the empty claimed placeholder are removed, so
            // a failed export leaves no zero-byte file behind.
            Files.deleteIfExists(file);
            throw e;
        }
    }

    private static Path writeNew(class_2487 root, Path dir, String base) throws IOException {
        // Random temporary names, retried until one is new.
        while (true) {
            // A random 64-bit hex suffix is used, and CREATE_NEW refuses existing files, so a
            // leftover or concurrent temp file is never reused.
            Path temp = dir.resolve(base + "-" + Long.toHexString(ThreadLocalRandom.current().nextLong()) + ".tmp");
            try (OutputStream out = Files.newOutputStream(
                    temp, StandardOpenOption.CREATE_NEW, StandardOpenOption.WRITE)) {
                class_2507.method_10634(root, out);
                return temp;
            } catch (FileAlreadyExistsException ignored) {
                // Taken: try the next name.
            } catch (IOException | RuntimeException e) {
                // A partly written temporary file is deleted before the error propagates.
                Files.deleteIfExists(temp);
                throw e;
            }
        }
    }

    /**
     * A single-region Litematica schematic; air is the palette's first entry and fills every unplaced cell.
     */
    private static class_2487 litematic(Arrangement a, List<class_2680> states,
            String name, String author, String description) {
        int sx = a.sizeX();
        int sy = a.sizeY();
        int sz = a.sizeZ();

        // Air must stay at index 0, because the zero-filled values array relies on it to mean air
        // in every unplaced cell.
        List<class_2680> palette = new ArrayList<>(List.of(class_2246.field_10124.method_9564()));
        // Seeding the index makes a placed air state reuse 0 instead of adding a second air entry.
        Map<class_2680, Integer> index = new HashMap<>(Map.of(palette.get(0), 0));
        int[] values = new int[sx * sy * sz]; // y-major, the layer order a schematic lays out
        int total = 0;
        for (int y = 0; y < sy; y++) {
            for (int z = 0; z < sz; z++) {
                for (int x = 0; x < sx; x++) {
                    int entry = a.at(x, y, z);
                    if (entry >= 0) {
                        class_2680 state = states.get(entry);
                        // The index is (y*sz + z)*sx + x. With sx=4 and sz=3, cell (1,2,1) lands
                        // at (2*3+1)*4+1 = 29.
                        values[(y * sz + z) * sx + x] = index.computeIfAbsent(state, s -> {
                            palette.add(s);
                            return palette.size() - 1;
                        });
                        // Air states take up cells but are not counted in TotalBlocks.
                        if (!state.method_26215()) {
                            total++;
                        }
                    }
                }
            }
        }

        class_2499 paletteNbt = new class_2499();
        for (class_2680 state : palette) {
            paletteNbt.add(class_2512.method_10686(state));
        }

        class_2487 region = new class_2487();
        region.method_10566("Position", vec(0, 0, 0));
        region.method_10566("Size", vec(sx, sy, sz));
        region.method_10566("BlockStatePalette", paletteNbt);
        region.method_10566("BlockStates",
                new class_2501(LitematicBits.pack(values, LitematicBits.bitsFor(palette.size()))));
        region.method_10566("TileEntities", new class_2499());
        region.method_10566("Entities", new class_2499());
        region.method_10566("PendingBlockTicks", new class_2499());
        region.method_10566("PendingFluidTicks", new class_2499());

        // One timestamp is used for both created and modified.
        long now = System.currentTimeMillis();
        class_2487 meta = new class_2487();
        meta.method_10582("Name", name);
        meta.method_10582("Author", author);
        meta.method_10582("Description", description);
        meta.method_10569("RegionCount", 1);
        // TotalVolume counts every cell of the box, air included.
        meta.method_10569("TotalVolume", values.length);
        meta.method_10569("TotalBlocks", total);
        meta.method_10544("TimeCreated", now);
        meta.method_10544("TimeModified", now);
        meta.method_10566("EnclosingSize", vec(sx, sy, sz));

        class_2487 regions = new class_2487();
        regions.method_10566(REGION, region);

        class_2487 root = new class_2487();
        root.method_10569("MinecraftDataVersion", dataVersion());
        root.method_10569("Version", SCHEMATIC_VERSION);
        root.method_10569("SubVersion", SUB_VERSION);
        root.method_10566("Metadata", meta);
        root.method_10566("Regions", regions);
        return root;
    }

    private static class_2487 structure(Arrangement a, List<class_2680> states) {
        class_2499 palette = new class_2499();
        class_2499 blocks = new class_2499();
        Map<class_2680, Integer> index = new HashMap<>();
        for (int y = 0; y < a.sizeY(); y++) {
            for (int z = 0; z < a.sizeZ(); z++) {
                for (int x = 0; x < a.sizeX(); x++) {
                    int entry = a.at(x, y, z);
                    // Unplaced cells get no block entry at all, rather than an explicit air block.
                    if (entry < 0) {
                        continue;
                    }

                    // Palette indices follow each state's first appearance in y, z, x order.
                    int state = index.computeIfAbsent(states.get(entry), s -> {
                        palette.add(class_2512.method_10686(s));
                        return palette.size() - 1;
                    });
                    class_2487 block = new class_2487();
                    block.method_10566("pos", ints(x, y, z));
                    block.method_10569("state", state);
                    blocks.add(block);
                }
            }
        }

        class_2487 root = new class_2487();
        root.method_10566("size", ints(a.sizeX(), a.sizeY(), a.sizeZ()));
        root.method_10566("palette", palette);
        root.method_10566("blocks", blocks);
        root.method_10566("entities", new class_2499());
        root.method_10569("DataVersion", dataVersion());
        return root;
    }

    private static int dataVersion() {
        // The data version is that of the game running the export.
        return class_155.method_16673().method_37912().method_38494();
    }

    private static class_2487 vec(int x, int y, int z) {
        class_2487 c = new class_2487();
        c.method_10569("x", x);
        c.method_10569("y", y);
        c.method_10569("z", z);
        return c;
    }

    private static class_2499 ints(int x, int y, int z) {
        class_2499 list = new class_2499();
        list.add(class_2497.method_23247(x));
        list.add(class_2497.method_23247(y));
        list.add(class_2497.method_23247(z));
        return list;
    }
}
