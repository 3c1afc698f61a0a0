/*
 * Turns a Palette into pretty-printed JSON stamped with format number 1, and back again. toJson
 * writes the name, tags, notes and each entry's block, properties and weight, with a null name or
 * notes written as an empty string. fromJson fails with a message for the user on text that is not
 * JSON, on a value that is not an object, and on a missing or different format. Past those checks
 * it reads leniently, using defaults for absent or wrongly typed fields. The preset flag is
 * neither written nor read.
 */
package dev.dorlafen.core.palette;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

/**
 * Reads and writes palettes as JSON.
 */
public final class PaletteCodec {
    private PaletteCodec() {}

    public static final int FORMAT = 1;

    /**
     * Without HTML escaping, characters such as = and < in block properties are written as they
     * are, not as unicode escapes.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    public static String toJson(Palette p) {
        var o = new JsonObject();
        o.addProperty("format", FORMAT);
        o.addProperty("name", p.name == null ? "" : p.name);

        var tags = new JsonArray();
        if (p.tags != null) for (var tag : p.tags) tags.add(tag);
        o.add("tags", tags);
        o.addProperty("notes", p.notes == null ? "" : p.notes);

        var entries = new JsonArray();
        for (var e : p.entries) {
            var entry = new JsonObject();
            entry.addProperty("block", e.blockId());
            entry.addProperty("properties", e.properties());
            entry.addProperty("weight", e.weight());
            entries.add(entry);
        }
        o.add("entries", entries);

        return GSON.toJson(o);
    }

    /**
     * @throws IllegalArgumentException with something the user can be shown as-is
     */
    public static Palette fromJson(String json) {
        JsonElement root;
        try {
            // Null input is parsed as empty text, so it ends in one of the two messages here.
            root = JsonParser.parseString(json == null ? "" : json);
        } catch (JsonParseException e) {
            throw new IllegalArgumentException("This isn't valid JSON", e);
        }
        if (!root.isJsonObject()) throw new IllegalArgumentException("This isn't a palette");
        JsonObject o = root.getAsJsonObject();

        if (!o.has("format")) throw new IllegalArgumentException("This palette has no format number");
        // Only this exact format is read.
        if (!isInt(o.get("format"), FORMAT))
            throw new IllegalArgumentException("This palette has format " + o.get("format") + ", and only format " + FORMAT + " can be read");

        var p = new Palette(string(o.get("name"), ""));
        p.notes = string(o.get("notes"), "");

        // The pattern match also skips a tags field that is missing or is not an array; empty tag
        // strings are dropped.
        if (o.get("tags") instanceof JsonArray tags)
            for (var tag : tags) {
                var s = string(tag, "");
                if (!s.isEmpty()) p.tags.add(s);
            }

        if (o.get("entries") instanceof JsonArray entries)
            for (var element : entries) {
                if (!(element instanceof JsonObject entry)) continue;
                var block = string(entry.get("block"), "");
                // An entry without a usable block id is skipped; missing properties become an
                // empty string.
                if (block.isBlank()) continue;
                p.entries.add(new PaletteEntry(block, string(entry.get("properties"), ""), weight(entry.get("weight"))));
            }

        return p;
    }

    /**
     * Compared as a double, so 1.0 passes as format 1, while 1.5 or the string "1" does not.
     */
    private static boolean isInt(JsonElement e, int value) {
        return e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()
                && e.getAsDouble() == value;
    }

    private static String string(JsonElement e, String fallback) {
        return e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()
                ? e.getAsString() : fallback;
    }

    /**
     * Missing, non-numeric, below 1 or beyond int range gives weight 1; fractions truncate, so 2.9
     * becomes 2.
     */
    private static int weight(JsonElement e) {
        if (e == null || !e.isJsonPrimitive() || !e.getAsJsonPrimitive().isNumber()) return 1;
        double w = e.getAsDouble();
        return w >= 1 && w <= Integer.MAX_VALUE ? (int) w : 1;
    }
}
