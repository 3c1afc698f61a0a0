/*
 * Checks that WorldEditPattern.of turns a palette into a comma-separated pattern without the
 * minecraft namespace. When weights differ, the entries carry whole percentages that sum to 100.
 * Also checks that command builds a WorldEdit command from a name, a palette and an optional
 * filter.
 */
package dev.dorlafen.core.palette;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** WorldEdit patterns and commands from a palette. */
class WorldEditPatternTest {

    private static Palette weighted(int... weights) {
        Palette p = new Palette("p");
        for (int i = 0; i < weights.length; i++) p.entries.add(new PaletteEntry("minecraft:b" + i, "", weights[i]));
        return p;
    }

    @Test
    void evenWeightsGoUnweightedWithShortIds() {
        Palette p = ShareStringTest.sample();
        // Setting the weight of 3 back to 1 makes all weights equal.
        p.entries.set(0, p.entries.get(0).withWeight(1));
        assertEquals("oak_stairs[facing=north,half=top],mymod:deco/lamp,stone", WorldEditPattern.of(p));
        assertEquals("", WorldEditPattern.of(new Palette("empty")));
    }

    @Test
    void sharesAreWholePercentagesSummingTo100() {
        // 28.57 ×3 and 14.29: two points left go to the earliest of the tied remainders, once each.
        assertEquals("29%b0,29%b1,28%b2,14%b3", WorldEditPattern.of(weighted(2, 2, 2, 1)));
        // 66.67 and 33.33 floor to 66 and 33. The one leftover point goes to the larger remainder.
        assertEquals("67%b0,33%b1", WorldEditPattern.of(weighted(2, 1)));
        // 1 of 201 rounds to 0 and takes a point from the largest.
        assertEquals("1%b0,99%b1", WorldEditPattern.of(weighted(1, 200)));
        // Past 100 entries the weights go through unscaled.
        int[] many = new int[101];
        java.util.Arrays.fill(many, 1);
        many[0] = 5;
        // With more than 100 entries, each would take under one percent, so the raw weights are
        // written instead.
        assertTrue(WorldEditPattern.of(weighted(many)).startsWith("5%b0,1%b1,1%b2,"));
    }

    @Test
    void commandsAreCheckedAndBuilt() {
        Palette p = weighted(1, 1);
        // Walls takes no filter. Replace takes a filter, trimmed of spaces.
        assertEquals("//walls b0,b1", WorldEditPattern.command("walls", p, null));
        assertEquals("//replace dirt,grass_block b0,b1", WorldEditPattern.command("replace", p, "  dirt,grass_block "));
        // An unknown or null command, an empty palette, or a blank replace filter all throw.
        assertThrows(IllegalArgumentException.class, () -> WorldEditPattern.command("fill", p, null));
        assertThrows(IllegalArgumentException.class, () -> WorldEditPattern.command(null, p, null));
        assertThrows(IllegalArgumentException.class, () -> WorldEditPattern.command("set", new Palette("e"), null));
        assertThrows(IllegalArgumentException.class, () -> WorldEditPattern.command("replace", p, " "));
    }
}
