package standin;

/**
 * Stand-in (not part of any real API): translations, read from every {@code assets/<ns>/lang/en_us.json}
 * on the class path.
 */
public final class Lang {
    private Lang() {
    }

    /** The translation of the key, or the key itself when no file has it. */
    public static String translate(String key) {
        throw new UnsupportedOperationException("stand-in");
    }
}
