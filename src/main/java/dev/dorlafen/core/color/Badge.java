package dev.dorlafen.core.color;

/**
 * How uniform a texture's colour is, from its spread.
 */
public enum Badge {
    FLAT, GRAINY, BUSY;

    /** GRAINY from and including this spread; FLAT below it. */
    public static final double GRAINY_FROM = 0.020;
    /** BUSY from and including this spread; GRAINY below it. */
    public static final double BUSY_FROM = 0.130;

    /** The badge a texture carries at {@code spread}. */
    public static Badge of(double spread) {
        // A NaN spread fails both comparisons and is badged BUSY.
        if (spread < GRAINY_FROM) return FLAT;
        return spread < BUSY_FROM ? GRAINY : BUSY;
    }
}
