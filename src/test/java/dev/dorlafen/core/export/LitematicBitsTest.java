package dev.dorlafen.core.export;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Litematica's tightly packed block-state arrays. */
class LitematicBitsTest {

    private static int unpack(long[] packed, int index, int bits) {
        long start = (long) index * bits;
        int word = (int) (start >> 6), offset = (int) (start & 63);
        long v = packed[word] >>> offset;
        if (offset + bits > 64) v |= packed[word + 1] << (64 - offset);
        return (int) (v & ((1L << bits) - 1));
    }

    @Test
    void bitsCoverThePaletteWithAtLeastTwo() {
        int[][] sizeBits = {{0, 2}, {1, 2}, {2, 2}, {4, 2}, {5, 3}, {8, 3}, {9, 4}, {256, 8}, {257, 9}};
        for (int[] c : sizeBits) assertEquals(c[1], LitematicBits.bitsFor(c[0]), "palette of " + c[0]);
    }

    @Test
    void packLaysEntriesEndToEndAcrossLongs() {
        // 1 | 2 << 2 | 3 << 4.
        assertArrayEquals(new long[]{57}, LitematicBits.pack(new int[]{1, 2, 3}, 2));
        assertEquals(0, LitematicBits.pack(new int[0], 5).length);
        // 22 entries of 3 bits fill 66 bits; entry 21 starts at bit 63 and spills two bits over.
        int[] sevens = new int[22];
        java.util.Arrays.fill(sevens, 7);
        assertArrayEquals(new long[]{-1L, 3L}, LitematicBits.pack(sevens, 3));
        // 30 entries of 5 bits: 150 bits in 3 longs, entries 12 (bit 60) and 25 (bit 125) span two.
        int[] values = new int[30];
        for (int i = 0; i < values.length; i++) values[i] = i * 7 % 32;
        long[] packed = LitematicBits.pack(values, 5);
        assertEquals(3, packed.length);
        for (int i = 0; i < values.length; i++) assertEquals(values[i], unpack(packed, i, 5), "entry " + i);
    }
}
