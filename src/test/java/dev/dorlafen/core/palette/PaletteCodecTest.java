/*
 * Round-trips palettes through PaletteCodec's JSON and checks how fromJson treats bad input. A
 * malformed document, or one whose format is not the number 1, throws IllegalArgumentException.
 * Bad fields inside a valid document are skipped or given defaults.
 */
package dev.dorlafen.core.palette;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import org.junit.jupiter.api.Test;

/** Palettes as JSON files, format 1. */
class PaletteCodecTest {

    @Test
    void roundTripKeepsEverything() {
        Palette p = ShareStringTest.sample();
        p.name = "A<&>\"b\"";
        p.tags.addAll(List.of("warm", "stone"));
        p.notes = "line\nbreak";
        String json = PaletteCodec.toJson(p);
        // The JSON holds the name's characters as they are, not as escaped entities.
        assertTrue(json.contains("A<&>"), json);
        Palette back = PaletteCodec.fromJson(json);
        assertEquals(p.name, back.name);
        assertEquals(p.tags, back.tags);
        assertEquals(p.notes, back.notes);
        assertEquals(p.entries, back.entries);
    }

    @Test
    void malformedDocumentsAreRejected() {
        // The format must be numeric 1: the string "1", 2 and 1.5 all fail, while 1.0 passes
        // below.
        for (String bad : new String[]{null, "", "{", "[]", "\"x\"", "{}", "{\"format\":2}", "{\"format\":\"1\"}",
                "{\"format\":1.5}"}) {
            assertThrows(IllegalArgumentException.class, () -> PaletteCodec.fromJson(bad), bad);
        }
    }

    @Test
    void looseFieldsFallBackInsteadOfFailing() {
        Palette p = PaletteCodec.fromJson("""
                {"format": 1.0, "name": 5, "tags": ["a", 3, "", "b"],
                 "entries": [7, {"block": " "}, {"properties": "x=y"},
                   {"block": "minecraft:dirt", "weight": 2.7},
                   {"block": "minecraft:sand", "weight": 0, "properties": 4},
                   {"block": "minecraft:clay", "weight": "3"},
                   {"block": "minecraft:mud", "weight": 1e12}]}""");
        // A non-string name becomes "", and missing notes become "".
        assertEquals("", p.name);
        assertEquals("", p.notes);
        assertEquals(List.of("a", "b"), p.tags);
        // Non-string and empty tags are dropped. Entries that are not objects, or whose block is
        // blank or missing, are dropped. The weight 2.7 becomes 2. Zero, string and huge weights
        // fall back to the two-argument constructor's default. Non-string properties become "".
        assertEquals(List.of(new PaletteEntry("minecraft:dirt", "", 2), new PaletteEntry("minecraft:sand", ""),
                new PaletteEntry("minecraft:clay", ""), new PaletteEntry("minecraft:mud", "")), p.entries);
    }
}
