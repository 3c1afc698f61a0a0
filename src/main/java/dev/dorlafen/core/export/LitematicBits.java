package dev.dorlafen.core.export;

/**
 * The packed block-state array of a Litematica region: each cell's palette index in a fixed number of
 * bits, laid end to end across 64-bit longs, so an entry may start in one long and end in the next.
 */
public final class LitematicBits {

    private LitematicBits() {
    }

    /** Bits an entry needs for a palette of this size; never fewer than two. */
    public static int bitsFor(int paletteSize) {
        return Math.max(2, 32 - Integer.numberOfLeadingZeros(Math.max(0, paletteSize - 1)));
    }

    /** The values packed tightly, lowest bits first, into {@code ceil(values.length * bits / 64)} longs. */
    public static long[] pack(int[] values, int bits) {
        long[] out = new long[(int) (((long) values.length * bits + 63) / 64)];
        long mask = (1L << bits) - 1;
        for (int i = 0; i < values.length; i++) {
            long start = (long) i * bits;
            int word = (int) (start >> 6);
            int offset = (int) (start & 63);
            long value = values[i] & mask;
            out[word] |= value << offset;
            if (offset + bits > 64) {
                out[word + 1] |= value >>> (64 - offset);
            }
        }
        return out;
    }
}
