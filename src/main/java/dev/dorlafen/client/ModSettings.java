package dev.dorlafen.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Everything the mod settings tab changes. Held in one place so opening the
 * screen, closing it, restoring the defaults, and writing the settings file
 * all handle the same set.
 */
@Environment(EnvType.CLIENT)
public final class ModSettings {

    /**
     * Holds only static state and is never constructed.
     */
    private ModSettings() {}

    /** The smallest the window can be made, so it never gets too small to use. */
    public static final int WINDOW_MIN_W = 400;
    public static final int WINDOW_MIN_H = 220;
    /** Well past any real screen, just to keep the numbers in a sensible range. */
    public static final int WINDOW_MAX = 16384;

    /** Positions the window in the centre of the screen rather than at a fixed spot. */
    public static final int CENTRED = -1;

    /** The furthest viewing distance allowed. */
    public static final int VIEW_FAR = 192;

    /** The longest text we'll accept in a box that takes free typing. */
    public static final int TEXT_MAX = 256;

    // The window, and which tab opens first.
    public static int windowX = CENTRED;
    public static int windowY = CENTRED;
    public static int windowW = WINDOW_MIN_W;
    public static int windowH = WINDOW_MIN_H;
    public static boolean fullscreen = false;
    public static boolean rememberWindow = true;
    public static String startTab = "match";
    public static double pinOpacity = 0.8;
    public static TitleButtons titleButtons = TitleButtons.DEFAULT;
    public static ThemeChoice theme = ThemeChoice.DEFAULT;
    /** The hex colour for the hand-picked theme. */
    public static String customColour = "#243447";
    /** How that hex is turned into a theme. */
    public static ColourFormat colourFormat = ColourFormat.OKLCH;

    // Matching.
    public static FaceChoice defaultFace = FaceChoice.SIDE;
    public static boolean shading = false;
    public static String metric = "OKLAB";
    public static int resultCount = 12;
    public static int viewingDistance = 24;
    public static boolean filterFullCube = false;
    public static boolean filterSolid = false;
    public static boolean filterOpaque = false;
    public static boolean filterSurvival = false;
    public static boolean showDeltaE = true;

    // Finding blocks.
    public static boolean technicalBlocks = false;
    public static boolean statesSeparately = false;
    public static int statesCap = 8;
    public static boolean animatedAveraging = true;
    public static String cacheFolder = "";
    public static boolean rebuildOnReload = true;

    // Biomes.
    public static BiomeMode biomeMode = BiomeMode.HERE;
    public static String biome = "minecraft:plains";

    // Gradients.
    public static int gradientSteps = 9;
    public static String easing = "SMOOTH";
    public static String hueArc = "SHORTEST";
    public static boolean spreadMatching = false;

    // Palettes.
    public static int generateCount = 6;
    public static int captureCount = 12;
    public static OverflowMode hotbarOverflowMode = OverflowMode.NEVER;
    public static boolean dioramaPerspective = false;

    // Exports.
    public static String exportFolder = "";
    public static LayoutChoice defaultLayout = LayoutChoice.STRIP;
    public static int patchSize = 3;
    public static boolean exportGap = false;

    // Tooltips.
    public static TooltipMode tooltipMode = TooltipMode.SHIFT;
    public static boolean tooltipSwatch = true;
    public static boolean tooltipHex = true;
    public static boolean tooltipKind = true;
    public static boolean tooltipBadge = true;
    public static boolean tooltipDeltaE = true;
    public static int readoutSeconds = 4;

    // Integrations.
    public static PlacementChoice litematicaPlacement = PlacementChoice.LOOKING_AT;

    // How the tabs group the settings, what the window remembers on its own,
    // and the limits each number has to stay inside.

    /** The settings in each tab, under a handful of headings. */
    public static final Map<String, List<String>> GROUPS = new LinkedHashMap<>();

    /** The settings that hold the window's own position, size and fullscreen state. */
    public static final List<String> WINDOW_MEMORY =
            List.of("windowX", "windowY", "windowW", "windowH", "fullscreen");

    /** Setting name to its field, in declaration order. */
    private static final Map<String, Field> FIELDS = new LinkedHashMap<>();
    /** The value each setting has on a fresh install. */
    private static final Map<String, Object> DEFAULTS = new HashMap<>();

    /** Setting name to its lowest and highest allowed value. */
    private static final Map<String, double[]> LIMITS = new HashMap<>();
    private static void limit(String name, double min, double max) { LIMITS.put(name, new double[] {min, max}); }

    /** Setting name to the words it is allowed to hold. */
    private static final Map<String, List<String>> NAMES = new HashMap<>();
    /** Setting name to the shape it has to fit. */
    private static final Map<String, Pattern> SHAPES = new HashMap<>();

    static {
        // FIELDS is filled in the order these groups and lists are written, so the saved file and
        // every reset follow this order.
        GROUPS.put("window", List.of(
                "windowX", "windowY", "windowW", "windowH", "fullscreen", "rememberWindow",
                "startTab", "pinOpacity", "titleButtons",
                "theme", "customColour", "colourFormat"));
        GROUPS.put("matching", List.of(
                "defaultFace", "shading", "metric", "resultCount", "viewingDistance",
                "filterFullCube", "filterSolid", "filterOpaque", "filterSurvival", "showDeltaE"));
        GROUPS.put("index", List.of(
                "technicalBlocks", "statesSeparately", "statesCap", "animatedAveraging",
                "cacheFolder", "rebuildOnReload"));
        GROUPS.put("biome", List.of("biomeMode", "biome"));
        GROUPS.put("gradient", List.of("gradientSteps", "easing", "hueArc", "spreadMatching"));
        GROUPS.put("palettes", List.of(
                "generateCount", "captureCount", "hotbarOverflowMode", "dioramaPerspective",
                "exportFolder", "defaultLayout", "patchSize", "exportGap"));
        GROUPS.put("tooltips", List.of(
                "tooltipMode", "tooltipSwatch", "tooltipHex", "tooltipKind",
                "tooltipBadge", "tooltipDeltaE", "readoutSeconds"));
        GROUPS.put("integrations", List.of("litematicaPlacement"));

        // Every int or double setting needs an entry here, and nothing else may have one, or the
        // static check below throws. CENTRED (-1) is the lowest allowed x and y, so a window
        // stored at -1 stays centred.
        limit("windowX", CENTRED, WINDOW_MAX);
        limit("windowY", CENTRED, WINDOW_MAX);
        limit("windowW", WINDOW_MIN_W, WINDOW_MAX);
        limit("windowH", WINDOW_MIN_H, WINDOW_MAX);
        limit("pinOpacity", 0.2, 1);
        limit("resultCount", 3, 60);
        limit("viewingDistance", 1, VIEW_FAR);
        limit("statesCap", 1, 8);
        limit("gradientSteps", 2, 32);
        limit("generateCount", 2, 32);
        limit("captureCount", 1, 64);
        limit("patchSize", 1, 16);
        limit("readoutSeconds", 1, 30);

        // These settings accept only the words listed. A default must be one of them to survive
        // being saved and read back.
        NAMES.put("metric", List.of("OKLAB", "CIEDE2000", "CIE76", "SRGB", "MAP_COLOR"));
        NAMES.put("easing", List.of("LINEAR", "SMOOTH", "EASE_IN", "EASE_OUT"));
        NAMES.put("hueArc", List.of("SHORTEST", "LONGEST"));

        // matches() has to cover the whole text, so a colour is "#" plus exactly six hex digits,
        // as in "#243447".
        SHAPES.put("startTab", Pattern.compile("[a-z0-9_]{1,64}"));
        SHAPES.put("customColour", Pattern.compile("#[0-9A-Fa-f]{6}"));
        // Lowercase only: Minecraft ids are always lowercase.
        SHAPES.put("biome", Pattern.compile("[a-z0-9_.-]+:[a-z0-9_./-]+"));

        // Only public static non-final fields count as settings, so constants and the private
        // tables here are left out.
        Map<String, Field> declared = new HashMap<>();
        for (Field f : ModSettings.class.getDeclaredFields()) {
            int m = f.getModifiers();
            if (Modifier.isPublic(m) && Modifier.isStatic(m) && !Modifier.isFinal(m)) {
                declared.put(f.getName(), f);
            }
        }
        for (List<String> names : GROUPS.values()) {
            for (String name : names) {
                // remove() means a name listed in two groups finds nothing the second time and
                // throws.
                Field f = declared.remove(name);
                if (f == null) throw new IllegalStateException("No setting called " + name);
                FIELDS.put(name, f);
                // Static initialisers run in text order, so the fields above already hold their
                // starting values. A setting declared below this block would record 0 or null as
                // its default.
                DEFAULTS.put(name, get(name));
                // Only int and double count as numbers. Any other numeric type would fail the
                // limits check.
                boolean number = f.getType() == int.class || f.getType() == double.class;
                if (number != LIMITS.containsKey(name)) {
                    throw new IllegalStateException(name + (number ? " has no limits" : " isn't a number"));
                }
            }
        }
        // Something no group holds wouldn't be saved or reset.
        if (!declared.isEmpty()) {
            throw new IllegalStateException("Settings in no group: " + declared.keySet());
        }
    }

    private static Field field(String name) {
        Field f = FIELDS.get(name);
        if (f == null) throw new IllegalArgumentException("No setting called " + name);
        return f;
    }

    public static Object get(String name) {
        try { return field(name).get(null); } catch (IllegalAccessException e) { throw new IllegalStateException(e); }
    }

    /**
     * Set a value, after checking it against this setting's limits. Numbers are
     * held to their range, strings to their shape and length, everything else to
     * the value's own type. A value of the wrong kind is turned away and leaves
     * the old one in place, so a settings file that has been damaged can't set
     * the game into something it can't do.
     */
    public static boolean set(String name, Object value) {
        Field f = field(name);
        Class<?> type = f.getType();
        Object v;
        if (type == int.class || type == double.class) {
            // NaN and infinities are turned away outright, since clamping can't place them.
            if (!(value instanceof Number n) || !Double.isFinite(n.doubleValue())) return false;
            // Out-of-range numbers are clamped, not refused. For example, resultCount 100 becomes
            // 60 and gradientSteps 1 becomes 2.
            double d = Math.max(min(name), Math.min(max(name), n.doubleValue()));
            // Math.rint rounds halves to even, so 2.5 becomes 2 and 3.5 becomes 4. The clamp first
            // keeps the cast inside int range.
            v = type == int.class ? (Object) Integer.valueOf((int) Math.rint(d)) : Double.valueOf(d);
        } else if (type == String.class) {
            if (!(value instanceof String s) || !allows(name, s)) return false;
            v = s;
        } else if (type.isInstance(value) || (type == boolean.class && value instanceof Boolean)) {
            v = value;
        } else {
            return false;
        }
        try { f.set(null, v); } catch (IllegalAccessException e) { throw new IllegalStateException(e); }
        return true;
    }

    /** The kind of value this setting holds, so a screen knows what to ask for. */
    public static Class<?> type(String name) { return field(name).getType(); }

    /** The lowest and highest a number setting can be. */
    public static double min(String name) { return LIMITS.get(name)[0]; }
    /**
     * Only for number settings. Any other name has no LIMITS entry, so this throws
     * NullPointerException.
     */
    public static double max(String name) { return LIMITS.get(name)[1]; }

    /**
     * Every word a named setting is allowed to hold, so its button can step
     * through the real choices instead of being typed into. Null if this isn't
     * one of the named ones.
     */
    public static List<String> names(String name) {
        // The lists are built with List.of and can't be changed through this.
        return NAMES.get(name);
    }

    /**
     * Whether a word fits this setting: one of its accepted words if it has any,
     * otherwise the shape its value has to have.
     */
    public static boolean allows(String name, String text) {
        // The length is checked before the word list or shape, so nothing over 256 characters gets
        // through.
        if (text.length() > TEXT_MAX) return false;
        List<String> names = NAMES.get(name);
        // A setting with a word list ignores any shape it might also have.
        if (names != null) return names.contains(text);
        // No shape written means any text is allowed.
        Pattern shape = SHAPES.get(name);
        // cacheFolder and exportFolder have no shape, so any text up to the limit fits, including
        // their empty defaults.
        return shape == null || shape.matcher(text).matches();
    }

    /** Put every setting back to the value it has on a fresh install. */
    public static void reset() { FIELDS.keySet().forEach(ModSettings::resetOne); }

    /** Put one group back to its defaults, leaving the rest as they are. */
    public static void reset(String group) {
        // An unknown group name makes GROUPS.get return null, and this throws.
        GROUPS.get(group).forEach(ModSettings::resetOne);
    }

    /**
     * Defaults go in through put, not set, so they skip the range and shape checks.
     */
    private static void resetOne(String name) { put(name, DEFAULTS.get(name)); }

    private static void put(String name, Object value) {
        // This writes without checks. The value must already be of the field's type. Field.set
        // refuses a null for int, double and boolean fields.
        try { FIELDS.get(name).set(null, value); } catch (IllegalAccessException e) { throw new IllegalStateException(e); }
    }

    /** Remember every setting exactly as it is now, so they can be put back or compared. */
    public static Map<String, Object> snapshot() {
        // Primitives are boxed, and strings and enum constants can't change. Later edits to the
        // settings therefore leave the snapshot as it was.
        Map<String, Object> values = new HashMap<>();
        for (String name : FIELDS.keySet()) values.put(name, get(name));
        return values;
    }

    /** Put every setting back exactly as it was when {@link #snapshot} was taken. */
    public static void restore(Map<String, Object> snapshot) {
        // The snapshot must hold every name. A missing one reads as null, which put refuses for
        // primitive fields.
        FIELDS.keySet().forEach(name -> put(name, snapshot.get(name)));
    }

    /** As {@link #restore}, but for one group, leaving the rest as they are. */
    public static void restore(String group, Map<String, Object> snapshot) {
        GROUPS.get(group).forEach(name -> put(name, snapshot.get(name)));
    }

    /** Whether anything has changed since the snapshot was taken. */
    public static boolean changedSince(Map<String, Object> snapshot) {
        // The comparison relies on the snapshot holding the same boxed types that get returns,
        // since an Integer never equals a Double.
        return FIELDS.keySet().stream().anyMatch(name -> !get(name).equals(snapshot.get(name)));
    }

    /** As {@link #changedSince}; a tab that leaves other tabs' settings alone only needs to know about its own. */
    public static boolean changedSince(String group, Map<String, Object> snapshot) {
        return GROUPS.get(group).stream().anyMatch(name -> !get(name).equals(snapshot.get(name)));
    }

    // Stored in one file in the config folder.

    private static Path file() {
        // The settings live at <config>/dorlafen/settings.json.
        return DorlaFenClient.platform.configDir().resolve("dorlafen").resolve("settings.json");
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    public static void load() { load(file()); }
    public static void save() { save(file()); }

    /**
     * Load the settings saved at {@code file}. Without a file everything is at
     * its default. Anything missing or the wrong type just keeps its default.
     */
    public static void load(Path file) {
        // Resetting first means a missing or unreadable file leaves defaults, not whatever was set
        // before.
        reset();
        if (!Files.isRegularFile(file)) return;
        try {
            if (!read(Files.readString(file))) {
                DorlaFenClient.LOGGER.warn("Couldn't understand {}, so the settings are back to their defaults", file.getFileName());
            }
        } catch (IOException e) {
            DorlaFenClient.LOGGER.warn("Couldn't read {}, so the settings are back to their defaults", file.getFileName(), e);
        }
    }

    /**
     * Save the settings to {@code file}, writing it somewhere else and moving it
     * into place so a crash part way through can't leave an unreadable mess.
     */
    public static void save(Path file) {
        try {
            Files.createDirectories(file.getParent());
            // The temporary file sits beside the target, so the move stays on one file system.
            Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
            Files.writeString(tmp, write(), StandardCharsets.UTF_8);
            try {
                // If the atomic move throws, for example because the file system can't do one, a
                // plain replacing move is tried instead.
                Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException ignored) {
                Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            // A failed save is only logged. Callers are not told, and the settings in memory stay
            // as they are.
            DorlaFenClient.LOGGER.warn("Couldn't save the settings", e);
        }
    }

    /**
     * Replace every setting with what the given JSON holds. Missing or
     * mismatched values keep their defaults. False if the text isn't a JSON
     * object.
     */
    public static boolean read(String json) {
        // Any setting the JSON leaves out ends up at its default, not at its earlier value.
        reset();
        JsonObject o;
        try {
            // Malformed text makes Gson throw a RuntimeException, which is caught below and
            // reported as false.
            JsonElement root = JsonParser.parseString(json);
            if (!root.isJsonObject()) return false;
            o = root.getAsJsonObject();
        } catch (RuntimeException ignored) {
            return false;
        }
        for (String name : new ArrayList<>(FIELDS.keySet())) {
            JsonElement e = o.get(name);
            // JSON nulls, arrays and objects are skipped, and the setting keeps its default.
            if (e == null || !e.isJsonPrimitive()) continue;
            JsonPrimitive p = e.getAsJsonPrimitive();
            Class<?> type = type(name);
            if (type == boolean.class) {
                // Only a real JSON boolean counts. The string "true" is ignored.
                if (p.isBoolean()) set(name, p.getAsBoolean());
            } else if (type == int.class || type == double.class) {
                if (!p.isNumber()) continue;
                double v; try { v = p.getAsDouble(); } catch (NumberFormatException ignored) { continue; }
                // The file is stricter than set(). Out-of-range values and fractional ints are
                // skipped, not clamped. For example, resultCount 100 keeps its default of 12, and
                // 2.5 for an int is dropped.
                if (v < min(name) || v > max(name) || (type == int.class && v != Math.rint(v))) continue;
                set(name, v);
            } else if (p.isString()) {
                // Enum constants are matched by exact name, including case. An unknown word leaves
                // the default.
                if (type == String.class) set(name, p.getAsString());
                else for (Object c : type.getEnumConstants()) if (((Enum<?>) c).name().equals(p.getAsString())) set(name, c);
            }
        }
        // A settings file from before the setting became a mode keeps whatever
        // it chose.
        if (!o.has("hotbarOverflowMode") && o.get("hotbarOverflow") instanceof JsonPrimitive old && old.isBoolean()) {
            // This runs only when the new key is missing entirely. True maps to ALWAYS and false
            // to NEVER. WHEN_FULL can only come from the new key.
            hotbarOverflowMode = old.getAsBoolean() ? OverflowMode.ALWAYS : OverflowMode.NEVER;
        }
        // This is true even when every value was skipped. False is kept for text that isn't a JSON
        // object at all.
        return true;
    }

    /** Render the current settings as JSON with every setting present. */
    public static String write() {
        JsonObject o = new JsonObject();
        for (String name : FIELDS.keySet()) {
            Object v = get(name);
            // A switch over patterns throws NullPointerException on null, so no setting may hold
            // null when writing.
            switch (v) {
                case Boolean b -> o.addProperty(name, b);
                // Integers are written without a fraction, such as 12, so read() accepts them back
                // as whole numbers.
                case Number n -> o.addProperty(name, n);
                case Enum<?> e -> o.addProperty(name, e.name());
                default -> o.addProperty(name, v.toString());
            }
        }
        return GSON.toJson(o);
    }
}
