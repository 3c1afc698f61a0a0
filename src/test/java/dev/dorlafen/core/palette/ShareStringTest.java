/*
 * Encodes a palette with ShareString into a one-line string, decodes it back, and checks both
 * directions. Empty palettes decode without error. Malformed strings throw, and the message
 * mentions a newer version only for a higher prefix number.
 */
package dev.dorlafen.core.palette;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import org.junit.jupiter.api.Test;

/** Share strings: "chroma1:id[state]*weight,…/Name". */
class ShareStringTest {

    /**
     * The sample covers block state with a weight, a modded id containing a slash, and null
     * properties. PaletteCodecTest and WorldEditPatternTest also use it.
     */
    static Palette sample() {
        Palette p = new Palette("My / Pal, 1");
        p.entries.add(new PaletteEntry("minecraft:oak_stairs", "facing=north,half=top", 3));
        p.entries.add(new PaletteEntry("mymod:deco/lamp", ""));
        p.entries.add(new PaletteEntry("minecraft:stone", null));
        return p;
    }

    @Test
    void encodesShortAndDecodesBack() {
        String s = ShareString.encode(sample());
        // The minecraft namespace and weights of 1 are left out. The id's slash becomes %2F, so
        // the first raw slash marks the start of the name, even though the name itself holds a
        // slash and a comma.
        assertEquals("chroma1:oak_stairs[facing=north,half=top]*3,mymod:deco%2Flamp,stone/My / Pal, 1", s);
        // Surrounding whitespace is ignored.
        Palette back = ShareString.decode("  " + s + " ");
        assertEquals("My / Pal, 1", back.name);
        assertEquals(sample().entries, back.entries);
    }

    @Test
    void emptyPalettesAreNotErrors() {
        assertEquals("chroma1:", ShareString.encode(new Palette("")));
        assertTrue(ShareString.decode("chroma1:").entries.isEmpty());
        Palette named = ShareString.decode("chroma1:/Name");
        assertEquals("Name", named.name);
        assertTrue(named.entries.isEmpty());
    }

    @Test
    void badStringsAreRejected() {
        IllegalArgumentException newer = assertThrows(IllegalArgumentException.class,
                () -> ShareString.decode("chroma2:stone"));
        assertTrue(newer.getMessage().contains("newer"));
        // The bad strings are an empty entry, a trailing comma, weight 0, a non-numeric weight, an
        // overflowing weight, an unclosed bracket, a property with no value, an upper-case id and
        // an id with two colons.
        for (String bad : List.of("", " ", "stone", "chroma1:stone,,dirt", "chroma1:stone,", "chroma1:stone*0",
                "chroma1:stone*x", "chroma1:stone*99999999999", "chroma1:oak_stairs[facing=north",
                "chroma1:oak_stairs[facing]", "chroma1:Stone", "chroma1:a:b:c")) {
            IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> ShareString.decode(bad), bad);
            assertFalse(e.getMessage().contains("newer"), bad);
        }
        assertThrows(IllegalArgumentException.class, () -> ShareString.decode(null));
    }
}
