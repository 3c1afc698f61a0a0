/*
 * Exports palettes through /chroma export with Litematica loaded, then reads the written files
 * back to check their layout. It also checks placement, command suggestions and error messages.
 * The tests run in @Order because later ones rely on files the earlier exports wrote: test 3
 * places the .nbt strip from test 2, and test 4 expects the files from tests 1 and 2 among its
 * suggestions. exported takes the path from the chat line and parses the file, and i, s and c pull
 * an int, a string or a nested compound out of the result by key.
 */
package dev.dorlafen.client;

import static dev.dorlafen.client.ClientPlay.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.class_2487;
import net.minecraft.class_2497;
import net.minecraft.class_2499;
import net.minecraft.class_2501;
import net.minecraft.class_2507;
import net.minecraft.class_2520;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

/** C2 export, E6 schematic files, C3 place and J5 Litematica placement, with Litematica loaded. */
@TestMethodOrder(OrderAnnotation.class)
class ExportTest {
    /**
     * All the ordered tests share this folder, so files exported early are still there for later
     * tests.
     */
    @TempDir
    static Path game;

    @BeforeAll
    static void start() throws Exception {
        ClientPlay.start(game, "litematica");
        // The index writes its cache into the game folder; it is left to finish before the folder goes.
        run("wait index");
    }

    /** The file named by the "Exported to" chat line, read back as NBT. */
    private static class_2487 exported(String out) throws Exception {
        // The path is taken as everything after "Exported to" up to the end of that chat line,
        // because . does not match a newline.
        Matcher m = Pattern.compile("\\[chat] Exported to (.+)").matcher(out);
        assertTrue(m.find(), out);
        Path file = Path.of(m.group(1));
        // The file must sit directly inside the game's schematics folder, not in a subfolder.
        assertEquals(game.resolve("schematics"), file.getParent());
        try (InputStream in = Files.newInputStream(file)) {
            return class_2507.read(in);
        }
    }

    private static int i(class_2520 c, String key) {
        // A tag of the wrong type fails the test with a ClassCastException instead of an assertion
        // message.
        return ((class_2497) ((class_2487) c).get(key)).value();
    }

    private static String s(class_2520 c, String key) {
        // The value is read through class_2520.Value and cast to String.
        return (String) ((class_2520.Value) ((class_2487) c).get(key)).value();
    }

    private static class_2487 c(class_2520 c, String key) {
        return (class_2487) ((class_2487) c).get(key);
    }

    @Test
    @Order(1)
    void litematicHoldsTheArrangedBlocks() throws Exception {
        // Five blocks with the name "Five Blocks" after the slash, laid out as patch_grid. Five
        // 3x3 patches account for the 45 blocks checked below.
        class_2487 root = exported(run("/chroma export chroma1:stone,dirt,bricks,gold_block,lapis_block/Five Blocks patch_grid"));
        assertEquals(6, i(root, "Version"));
        assertEquals("Five Blocks", s(c(root, "Metadata"), "Name"));
        assertEquals("Player", s(c(root, "Metadata"), "Author"));
        assertEquals(45, i(c(root, "Metadata"), "TotalBlocks"));
        class_2487 region = c(c(root, "Regions"), "Main");
        class_2487 size = c(region, "Size");
        // Five 3x3 patches in a grid of 3 columns and 2 rows, the first row at the top.
        assertEquals(List.of(9, 6, 1), List.of(i(size, "x"), i(size, "y"), i(size, "z")));
        // Six entries: air at index 0 plus the five blocks.
        class_2499 palette = (class_2499) region.get("BlockStatePalette");
        assertEquals(6, palette.size());
        assertEquals("minecraft:air", s(palette.get(0), "Name"));
        // BlockStates packs one palette index per cell into 64-bit longs, at 3 bits each because
        // six entries need 3 bits. That gives 54 cells × 3 = 162 bits, which rounds up to 3 longs.
        long[] packed = ((class_2501) region.get("BlockStates")).values();
        int bits = 3;
        assertEquals((54 * bits + 63) / 64, packed.length);
        List<String> blocks = List.of("stone", "dirt", "bricks", "gold_block", "lapis_block");
        for (int y = 0; y < 6; y++) {
            for (int x = 0; x < 9; x++) {
                // Cells run x-first, row by row. For example, cell x 4, y 1 is number 13, starts
                // at bit 39 and lies in word 0 at offset 39.
                long start = (long) (y * 9 + x) * bits;
                int word = (int) (start >> 6), off = (int) (start & 63);
                long v = packed[word] >>> off;
                // A value that crosses a word boundary takes its high bits from the next long.
                // Cell 21 starts at bit 63, so 1 bit is in word 0 and 2 bits are in word 1.
                if (off + bits > 64) v |= packed[word + 1] << (64 - off);
                // Rows y 3 to 5 hold patches 0 to 2 and rows 0 to 2 hold patches 3 to 5, because
                // the first row is at the top. For example, x 7, y 4 gives entry 2 (bricks), and x
                // 7, y 1 gives entry 5 (air).
                int entry = (1 - y / 3) * 3 + x / 3;
                String want = entry < 5 ? "minecraft:" + blocks.get(entry) : "minecraft:air";
                // v & 7 keeps only the low three bits, which are this cell's palette index.
                assertEquals(want, s(palette.get((int) (v & 7)), "Name"), "cell " + x + "," + y);
            }
        }
    }

    @Test
    @Order(2)
    void nbtStructureHoldsStatesWithProperties() throws Exception {
        // The nbt format keeps block state properties. The two blocks form a strip along x under
        // the default file name.
        class_2487 root = exported(run("/chroma export chroma1:oak_stairs[facing=east],glowstone nbt"));
        assertTrue(Files.exists(game.resolve("schematics/chroma-palette-strip.nbt")));
        class_2499 size = (class_2499) root.get("size");
        assertEquals(List.of(2, 1, 1), size.stream().map(t -> ((class_2497) t).value()).toList());
        class_2499 palette = (class_2499) root.get("palette");
        class_2499 blocks = (class_2499) root.get("blocks");
        assertEquals(2, blocks.size());
        for (class_2520 block : blocks) {
            // pos is a list of ints; its first value, x, tells which of the two blocks this entry
            // must be.
            int x = ((class_2497) ((class_2499) ((class_2487) block).get("pos")).get(0)).value();
            // The block's state value is an index into the palette list.
            class_2520 state = palette.get(i(block, "state"));
            assertEquals(x == 0 ? "minecraft:oak_stairs" : "minecraft:glowstone", s(state, "Name"));
            if (x == 0) assertEquals("east", s(c(state, "Properties"), "facing"));
        }
    }

    @Test
    @Order(3)
    void exportAndPlaceHandsTheFileToLitematica() {
        // A stone block is set at 0 64 5 and looked at, and the placement is expected at that
        // position.
        run("set 0 64 5 minecraft:stone", "look 0 64 5");
        String out = run("/chroma export chroma1:stone/Tower place");
        assertTrue(out.contains("[placement] added \"Tower\" at 0,64,5"), out);
        assertTrue(out.contains("[chat] Placed Tower at 0 64 5"), out);
        // A bare name without extension finds the .litematic written just above. Its placement
        // line reads "selected" rather than "added".
        out = run("/chroma place chroma-tower-strip");
        assertTrue(out.contains("[placement] selected \"chroma-tower-strip\" at 0,64,5"), out);
        assertTrue(out.contains("[chat] Placed chroma-tower-strip at 0 64 5"), out);
        // An .nbt structure is no Litematica schematic.
        out = run("/chroma place chroma-palette-strip.nbt");
        assertTrue(out.contains("[chat] Litematica couldn't read chroma-palette-strip.nbt"), out);
        assertTrue(!out.contains("[placement]"), out);
    }

    @Test
    @Order(4)
    @SuppressWarnings("unchecked")
    void commandSuggestsOptionsAndFiles() throws Exception {
        // The dispatcher is held in Launcher's static field commands and is read with the class as
        // receiver.
        CommandDispatcher<Object> commands = (CommandDispatcher<Object>) ClientPlay.get(Launcher.class, "commands");
        // Suggestions work on the command text without its slash. Only options starting with p are
        // offered, and a partial block id offers nothing.
        assertEquals(List.of("patch_grid", "place"), commands.suggest("chroma export chroma1:stone p", null));
        assertEquals(List.of(), commands.suggest("chroma export chroma1:st", null));
        // File suggestions give names in the schematics folder with their extensions, so both
        // files from tests 1 and 2 must appear.
        List<String> files = commands.suggest("chroma place chroma-", null);
        assertTrue(files.containsAll(List.of("chroma-five-blocks-patch-grid.litematic", "chroma-palette-strip.nbt")), files::toString);
    }

    @Test
    @Order(5)
    void badExportsSayWhy() throws Exception {
        // A file outside the schematics folder is never reached by name.
        Files.writeString(game.resolve("escape.litematic"), "x");
        // Seven lines run together: a palette without the chroma1: prefix, an unclosed quote, an
        // unknown option, a palette with only unknown blocks (which also prints a Skipped line),
        // both bare commands, and a relative path out of the folder.
        String out = run("/chroma export stone", "/chroma export \"chroma1:stone", "/chroma export chroma1:stone sideways",
                "/chroma export chroma1:nosuch", "/chroma export", "/chroma place", "/chroma place ../escape");
        for (String line : List.of("Can't read that palette: A share string starts with chroma1:",
                "The palette's quote is never closed", "Unknown option: sideways",
                "Nothing to export: the palette has no known blocks", "Skipped: minecraft:nosuch",
                "Usage: /chroma export <palette> [layout] [litematic|nbt] [place]", "Usage: /chroma place <file>",
                "No schematic named ../escape in")) {
            assertTrue(out.contains("[chat] " + line), line + "\n" + out);
        }
    }
}
