package dev.dorlafen.core.palette;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The palette as a line of text people can paste.
 *
 * <p>"chroma1:" then the entries separated by commas, each entry the block in short form (the
 * "minecraft:" namespace cut off where it can be), its blockstate in brackets, and a "*weight" if
 * the weight is anything but 1. The display name, if there is one, comes last after a "/".
 */
public final class ShareString {

    /** What every share string opens with. */
    public static final String PREFIX = "chroma1:";

    private static final String ESCAPED_SLASH = "%2F";
    private static final Pattern VERSIONED = Pattern.compile("chroma\\d+:.*", Pattern.DOTALL);
    private static final Pattern ID = Pattern.compile("([a-z0-9_.-]+:)?[a-z0-9_./-]+");
    private static final Pattern PROPERTIES =
        Pattern.compile("[a-z0-9_]+=[a-z0-9_]+(,[a-z0-9_]+=[a-z0-9_]+)*");

    private ShareString() {}

    /** The palette as its share string. */
    public static String encode(Palette p) {
        StringBuilder out = new StringBuilder(PREFIX);
        for (int i = 0; i < p.entries.size(); i++) {
            PaletteEntry e = p.entries.get(i);
            if (i > 0) {
                out.append(',');
            }
            // A "/" in the id would be read as the start of the display name, so it travels
            // as "%2F".
            out.append(e.withProperties(e.shortId().replace("/", ESCAPED_SLASH)));
            if (e.weight() != 1) {
                out.append('*').append(e.weight());
            }
        }
        if (p.name != null && !p.name.isEmpty()) {
            // The name goes in untouched: it is display text.
            out.append('/').append(p.name);
        }
        return out.toString();
    }

    /**
     * The palette a share string spells. Throws on a string that isn't one, or on one from a
     * newer format version that this studio cannot read.
     */
    public static Palette decode(String s) {
        if (s == null || s.isBlank()) {
            throw new IllegalArgumentException("There is no share string");
        }
        String text = s.strip();
        if (!text.startsWith(PREFIX)) {
            // Another "chromaN:" header means a format this version cannot read; anything else is
            // not a share string at all.
            if (VERSIONED.matcher(text).matches()) {
                throw new IllegalArgumentException(
                    "This share string is from a newer version of Chroma Studio");
            }
            throw new IllegalArgumentException("A share string starts with " + PREFIX);
        }
        // Only the first "/" splits, so the name after it may itself hold "/" or ",". Entries
        // written by encode carry "/" as "%2F". Stripping the whole text drops trailing spaces
        // from the name.
        int slash = text.indexOf('/', PREFIX.length());
        String entries = text.substring(PREFIX.length(), slash < 0 ? text.length() : slash);
        Palette p = new Palette(slash < 0 ? "" : text.substring(slash + 1));
        // "chroma1:" alone, or "chroma1:/Name", is an empty palette, not an error.
        if (entries.isBlank()) {
            return p;
        }
        for (String entry : split(entries)) {
            p.entries.add(entry(entry.strip()));
        }
        return p;
    }

    // A comma inside the brackets is part of a blockstate ("waterlogged=true,facing=north"),
    // not the end of the entry.
    private static List<String> split(String entries) {
        List<String> out = new ArrayList<>();
        int start = 0;
        boolean bracketed = false;
        for (int i = 0; i < entries.length(); i++) {
            char c = entries.charAt(i);
            if (c == '[') {
                bracketed = true;
            } else if (c == ']') {
                bracketed = false;
            } else if (c == ',' && !bracketed) {
                // Brackets do not nest; the flag only tracks whether the last bracket seen was an
                // opening one.
                out.add(entries.substring(start, i));
                start = i + 1;
            }
        }
        // The tail is always added, so a trailing comma yields an empty entry, which entry()
        // rejects.
        out.add(entries.substring(start));
        return out;
    }

    private static PaletteEntry entry(String text) {
        if (text.isEmpty()) {
            throw new IllegalArgumentException("There is an empty entry between two commas");
        }
        String rest = text;
        int weight = 1;
        // The weight comes off first, at the last "*". "oak_stairs[facing=north]*3" gives weight
        // 3, then the properties "facing=north", then the id "oak_stairs".
        int star = rest.lastIndexOf('*');
        if (star >= 0) {
            weight = weight(rest.substring(star + 1), text);
            rest = rest.substring(0, star);
        }
        String properties = "";
        int open = rest.indexOf('[');
        if (open >= 0) {
            if (!rest.endsWith("]")) {
                throw new IllegalArgumentException("The properties of \"" + text + "\" have no closing bracket");
            }
            properties = rest.substring(open + 1, rest.length() - 1);
            if (!PROPERTIES.matcher(properties).matches()) {
                throw new IllegalArgumentException(
                    "\"" + properties + "\" in \"" + text + "\" isn't a list of properties like axis=y");
            }
            rest = rest.substring(0, open);
        }
        // "%2F" turns back into "/" before the id is matched, since the path part of ID allows
        // "/".
        String id = rest.replace(ESCAPED_SLASH, "/");
        if (!ID.matcher(id).matches()) {
            throw new IllegalArgumentException("\"" + rest + "\" isn't a block id");
        }
        // A short id belongs to the default namespace.
        return new PaletteEntry(id.contains(":") ? id : PaletteEntry.DEFAULT_NAMESPACE + id, properties, weight);
    }

    private static int weight(String digits, String entry) {
        try {
            // A value too large for an int fails parsing and gets the same message as zero or a
            // negative.
            int weight = Integer.parseInt(digits);
            if (weight >= 1) {
                return weight;
            }
        }
        catch (NumberFormatException ignored) {
            // Reported below with the entry it came from.
        }
        throw new IllegalArgumentException("The weight in \"" + entry + "\" isn't a whole number from 1 up");
    }
}
