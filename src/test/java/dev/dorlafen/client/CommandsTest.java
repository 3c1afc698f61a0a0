/*
 * Runs chat commands through ClientPlay.run against one game and checks the chat lines printed,
 * the files written under config/dorlafen and the window that opens. The game is started once for
 * the whole class in a temporary folder. The @BeforeAll step runs the index before any test, so
 * each test finds a built index and its cache file. All tests share one world and the open-window
 * state, so the tests that open the window press escape before they end.
 */
package dev.dorlafen.client;

import static dev.dorlafen.client.ClientPlay.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dorlafen.client.ui.ChromaScreen;
import dev.dorlafen.client.ui.tabs.MatchState;

import java.io.DataInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A4/E9 index and its cache, C0/C1/C4/C5 commands, A5 opening on the next tick, C3 without Litematica. */
class CommandsTest {
    @TempDir
    static Path game;

    @BeforeAll
    static void start() throws Exception {
        ClientPlay.start(game, "");
        // Waits for the index before any test runs, so the cache file and debug look-ups exist.
        run("wait index");
    }

    @Test
    void indexWritesATextureCacheItCanReadBack() throws Exception {
        List<Path> files;
        // Files.list holds the directory open, so the stream is closed by try-with-resources after
        // toList copies the paths out.
        try (Stream<Path> s = Files.list(game.resolve("config/dorlafen/cache"))) {
            files = s.toList();
        }
        // One index run is expected to leave exactly one cache file; on failure the message lists
        // what the folder holds.
        assertEquals(1, files.size(), files::toString);
        Path cache = files.get(0);
        assertTrue(cache.getFileName().toString().matches("index-[0-9a-f]{16}\\.bin"), cache::toString);
        // The file is gzip-compressed, and its header is read as three big-endian ints: a fixed
        // magic value, a format number of 2, and a third int that must exceed 10.
        try (DataInputStream in = new DataInputStream(new GZIPInputStream(Files.newInputStream(cache)))) {
            assertEquals(0x43485258, in.readInt());
            assertEquals(2, in.readInt());
            assertTrue(in.readInt() > 10);
        }
        // TextureCache is reached by name and its load method is called reflectively with the
        // class as receiver, so ClientPlay.call passes null and invokes it as static. The returned
        // map must have a key ending in block/stone.
        Class<?> codec = Class.forName("dev.dorlafen.client.index.TextureCache");
        Map<?, ?> frames = (Map<?, ?>) ClientPlay.call(codec, "load", cache);
        assertTrue(frames.keySet().stream().anyMatch(k -> k.toString().endsWith("block/stone")), frames.keySet()::toString);
    }

    @Test
    void debugDescribesWhatTheIndexHolds() {
        // The prefix (?s) lets .* span the newlines between joined chat lines. The patterns check
        // the block line, then per-face lines with a six-digit hex mean and tint; the down face
        // has tint none.
        String out = run("/chroma debug minecraft:grass_block");
        assertTrue(out.contains("[chat] minecraft:grass_block"), out);
        assertTrue(out.matches("(?s).*\\[chat] minecraft:grass_block.*: kind \\w+, full cube.*tinted.*"), out);
        assertTrue(out.matches("(?s).*\\[chat]   up +minecraft:block/grass_block_top: mean #\\p{XDigit}{6}.*tint #\\p{XDigit}{6}.*"), out);
        assertTrue(out.matches("(?s).*\\[chat]   down +minecraft:block/dirt: .*tint none.*"), out);
        // Both lines run in one call, so both replies land in one output. An unknown name and a
        // known block that is not indexed give different messages.
        out = run("/chroma debug nosuch", "/chroma debug air");
        assertTrue(out.contains("[chat] Unknown block: nosuch"), out);
        assertTrue(out.contains("[chat] minecraft:air is not in the colour index"), out);
    }

    @Test
    void bareCommandsAreIncompleteOrShowUsage() {
        // Bare /chroma reports an incomplete command, while bare capture prints its usage line;
        // neither opens the window.
        String out = run("/chroma", "/chroma capture");
        assertTrue(out.contains("[chat] Unknown or incomplete command"), out);
        assertTrue(out.contains("[chat] Usage: /chroma capture <x1> <y1> <z1> <x2> <y2> <z2>"), out);
        assertNull(ChromaScreen.current());
    }

    @Test
    void targetsOpenTheMatchTabOnTheNextTick() throws Exception {
        // The three-digit target F80 must expand to 0xff8800, and the mixed-case 00aaFF below
        // shows that letter case is ignored.
        run("/chroma F80");
        ChromaScreen screen = ChromaScreen.current();
        assertNotNull(screen, "the window opens at the tick after the command");
        assertEquals("match", ClientPlay.get(screen, "selected"));
        assertEquals(0xff8800, MatchState.colour().rgb());
        run("press escape", "/chroma 00aaFF");
        assertEquals(0x00aaff, MatchState.colour().rgb());
        // The trailing space and capital letter in "Bricks " still resolve to minecraft:bricks.
        // The state string is cut at the first [ or {, so only the block id is compared.
        run("press escape", "/chroma Bricks ");
        assertEquals("minecraft:bricks", MatchState.entryState().toString().replaceAll("[\\[{].*", ""));
        run("press escape");
        // Five hex digits, non-hex letters, an unknown block and an id with two colons each print
        // their own error, and none opens a window.
        String out = run("/chroma #12345", "/chroma #ggg", "/chroma no_such_block", "/chroma a:b:c");
        for (String s : List.of("Not a hex colour: #12345", "Not a hex colour: #ggg",
                "Not a block or hex colour: no_such_block", "Not a block or hex colour: a:b:c")) {
            assertTrue(out.contains("[chat] " + s), s + "\n" + out);
        }
        assertNull(ChromaScreen.current(), "a bad target opens nothing");
    }

    @Test
    void captureSavesTheBoxAsAPaletteAndOpensPalettes() throws Exception {
        // A 3x3x3 stone cube, then a column of three bricks along z at x 10, y 60 that overwrites
        // three of the cube's 27 blocks.
        run("fill 10 60 10 12 62 12 minecraft:stone", "fill 10 60 10 10 60 12 minecraft:bricks");
        // The corners are given high to low, yet the file name and palette name list them low to
        // high.
        String out = run("/chroma capture 12 62 12 10 60 10");
        assertTrue(out.contains("[chat] Saved 2 of the 2 block types found"), out);
        Path file = game.resolve("config/dorlafen/palettes/capture-10-60-10-to-12-62-12.json");
        JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        assertEquals("Capture 10 60 10 to 12 62 12", json.get("name").getAsString());
        // 24 stone and 3 bricks, commonest first, weighed against the rarest.
        List<String> entries = new ArrayList<>();
        json.getAsJsonArray("entries").forEach(e -> entries.add(e.getAsJsonObject().get("block").getAsString()
                + "*" + e.getAsJsonObject().get("weight").getAsInt()));
        // With 3 bricks as the rarest count, 24 stone weighs 24 / 3 = 8 and bricks weigh 1.
        assertEquals(List.of("minecraft:stone*8", "minecraft:bricks*1"), entries);
        ChromaScreen screen = ChromaScreen.current();
        assertNotNull(screen);
        assertEquals("palettes", ClientPlay.get(screen, "selected"));
        run("press escape");
    }

    @Test
    void captureRefusesBoxesTooBigOrEmpty() {
        // A 2001 by 2001 layer is 4,004,001 blocks, just over the 4,000,000 limit. The other two
        // boxes both report nothing to capture.
        String out = run("/chroma capture 0 64 0 2000 64 2000", "/chroma capture 100 100 100 101 101 101",
                "/chroma capture 0 400 0 1 500 1");
        assertTrue(out.contains("[chat] Too big: at most 4000000 blocks"), out);
        // split with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of times the message appears, here two.
        assertEquals(2, out.split("\\[chat] Nothing to capture in that box", -1).length - 1, out);
        assertNull(ChromaScreen.current());
    }

    @Test
    void placingWithoutLitematicaSaysSo() {
        // Export still writes the file without Litematica; only the place option fails with a
        // message. With no /Name after the blocks, the file is named chroma-palette-strip.
        String out = run("/chroma export chroma1:stone place");
        assertTrue(out.contains("[chat] Exported to " + game.resolve("schematics/chroma-palette-strip.litematic")), out);
        assertTrue(out.contains("[chat] Litematica is not installed"), out);
        assertTrue(run("/chroma place chroma-palette-strip").contains("[chat] Litematica is not installed"));
    }
}
