/*
 * Checks the bits per entry chosen for a palette size. The table matches the ceiling of log2 of
 * the size, but never less than 2: 4 entries fit in 2 bits, and 5 need 3.
 */
package dev.dorlafen.core.export;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Litematica's tightly packed block-state arrays. */
class LitematicBitsTest {

    @Test
    void bitsCoverThePaletteWithAtLeastTwo() {
        int[][] sizeBits = {{0, 2}, {1, 2}, {2, 2}, {4, 2}, {5, 3}, {8, 3}, {9, 4}, {256, 8}, {257, 9}};
        for (int[] c : sizeBits) assertEquals(c[1], LitematicBits.bitsFor(c[0]), "palette of " + c[0]);
    }
}
