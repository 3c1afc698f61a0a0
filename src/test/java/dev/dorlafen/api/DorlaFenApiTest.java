/*
 * Starts the launcher once against a temporary game directory, waits for the index, then runs api
 * actions through ClientPlay and keeps only their [api] output. The tests check that a block's
 * colour leads back to that block, that grass tops follow the biome while their bottoms do not,
 * and that closest keeps to its limit with one state per block. They also check that air gives
 * none, and that a capture puts a new palette first. All tests share one game, and the biome and
 * capture tests change it.
 */
package dev.dorlafen.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dorlafen.client.ClientPlay;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

/** The public API as another mod calls it (API1–API3), through the launcher's {@code api} action. */
class DorlaFenApiTest {
    @TempDir
    static Path game;

    @BeforeAll
    static void start() throws Exception {
        Launcher.start(Launcher.Options.parse("--game", game.toString()));
        Launcher.run("wait index");
    }

    /** The [api] lines one action printed. */
    private static List<String> api(String action) {
        // substring(6) removes the six-character "[api] " prefix, so "[api] none" becomes "none";
        // other lines are dropped.
        return ClientPlay.run("api " + action).lines().filter(l -> l.startsWith("[api] "))
                .map(l -> l.substring(6)).toList();
    }

    @Test
    void colourOfABlockLeadsBackToItAsTheClosest() {
        for (String block : List.of("minecraft:stone", "minecraft:bricks", "minecraft:gold_block")) {
            List<String> colour = api("colour " + block + " north");
            assertTrue(colour.getFirst().matches("#[0-9a-f]{6}"), colour.toString());
            // A limit of 1 asks closest for a single state, which must be the block the colour
            // came from.
            assertEquals(block, api("closest " + colour.getFirst() + " 1").getFirst());
        }
    }

    @Test
    void grassTopTakesTheBiomeWhereThePlayerStands() {
        // The same box is set to plains and then to desert, so only the biome differs between the
        // two queries.
        Launcher.run("biome -64 -64 -64 64 320 64 minecraft:plains");
        String plains = api("colour minecraft:grass_block up").getFirst();
        Launcher.run("biome -64 -64 -64 64 320 64 minecraft:desert");
        String desert = api("colour minecraft:grass_block up").getFirst();
        assertNotEquals(plains, desert);
        assertEquals(api("colour minecraft:dirt down"), api("colour minecraft:grass_block down"), "the bottom isn't tinted");
    }

    @Test
    void closestListsOneStatePerBlockUpToTheLimit() {
        List<String> states = api("closest #8f7748 4");
        assertEquals(4, states.size(), states.toString());
        // replaceAll cuts from the first "[", so "minecraft:oak_slab[type=top]" becomes
        // "minecraft:oak_slab"; four distinct names mean no block repeats.
        assertEquals(4, states.stream().map(s -> s.replaceAll("\\[.*", "")).distinct().count(),
                "oak planks, slab and stairs count once each: " + states);
        // A limit of zero gives no lines at all.
        assertEquals(List.of(), api("closest #8f7748 0"));
    }

    @Test
    void colourOfAnUnindexedStateIsNone() {
        assertEquals(List.of("none"), api("colour minecraft:air up"));
    }

    @Test
    void palettesListsOwnPalettesThenPresets() {
        List<String> before = api("palettes");
        assertEquals(10, before.size(), before.toString());
        assertEquals("Medieval (9 entries)", before.getFirst());
        Launcher.run("fill 0 70 0 1 70 1 minecraft:bricks");
        // The capture covers a two-by-two layer of bricks and adds one palette with one entry.
        Launcher.run("/chroma capture 0 70 0 1 70 1");
        List<String> after = api("palettes");
        assertEquals(11, after.size());
        assertTrue(after.getFirst().endsWith("(1 entries)"), after.toString());
        // subList(1, 11) checks that the earlier ten lines follow the new palette unchanged and in
        // their old order.
        assertEquals(before, after.subList(1, 11));
    }
}
