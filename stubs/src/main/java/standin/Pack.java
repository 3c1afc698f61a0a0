package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import net.minecraft.ImpliedFeatureSet;
import net.minecraft.ImpliedFluid;
import net.minecraft.ImpliedModelManager;
import net.minecraft.ImpliedPackManager;
import net.minecraft.class_1079;
import net.minecraft.class_1747;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1959;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2350;
import net.minecraft.class_2769;
import net.minecraft.class_2960;
import net.minecraft.class_324;
import net.minecraft.class_3298;
import net.minecraft.class_3300;
import net.minecraft.class_6539;
import net.minecraft.class_7701;
import net.minecraft.class_7771;
import net.minecraft.class_7923;

/**
 * Stand-in (not part of any real API): the resource-pack folder the run reads. It fills the block, item,
 * biome and creative-tab registries from the pack's data files, and serves its resources, block models,
 * block colours and textures.
 *
 * <p>The data files, all JSON:
 * <ul>
 * <li>{@code biomes.json}: a list of {@code {id, grass, foliage, water}} colours ("#rrggbb").</li>
 * <li>{@code items.json}: {@code tabs}, a list of {@code {id, operator?}} creative tabs, and {@code items},
 *     a list of plain items {@code {id, field?, stack?, texture?, tab?, tags?, feature?}}.</li>
 * <li>{@code blocks.json}: a list of blocks {@code {id, kind?, class?, field?, textures, tint?, tinted?,
 *     light?, map?, properties?, fluid?, boxes?, item?, stack?, tab?}}. The kind (full by default; air,
 *     slab, stairs, glass, leaves, plant, fluid, carpet, door, trapdoor, fence, fence_gate, wall, pane, egg,
 *     other) picks the block class ({@code class} may name another) and shape: slabs follow their
 *     {@code type}, stairs their {@code facing} and {@code half}; plants are crossed planes; other kinds fill
 *     {@code boxes} (in pixels, default the whole block). {@code textures} is one id for every side or an
 *     object by side ({@code all, side, end, top/up, bottom/down, north...}, and {@code particle});
 *     {@code tint} is grass, foliage, water or "#rrggbb", on the sides listed in {@code tinted} (default
 *     all); {@code properties} maps each name to its values, the default first; {@code field} binds a
 *     class_2246 / class_1802 constant.</li>
 * </ul>
 * Textures live at {@code assets/<ns>/textures/<path>.png}, with an optional {@code .png.mcmeta}.
 */
public final class Pack {
    private static final Map<String, String> CLASS_OF = Map.ofEntries(Map.entry("slab", "class_2482"),
            Map.entry("stairs", "class_2510"), Map.entry("wall", "class_2544"), Map.entry("fence", "class_2354"),
            Map.entry("fence_gate", "class_2349"), Map.entry("pane", "class_2389"), Map.entry("trapdoor", "class_2533"),
            Map.entry("door", "class_2323"), Map.entry("carpet", "class_2577"), Map.entry("glass", "class_8923"),
            Map.entry("leaves", "class_2397"), Map.entry("plant", "class_2261"), Map.entry("fluid", "class_2404"),
            Map.entry("egg", "class_2384"));

    private static Path dir;
    private static class_3300 resources;
    private static final class_324 COLOURS = new class_324();
    private static ImpliedModelManager models = new ImpliedModelManager();
    private static ImpliedPackManager packs = new ImpliedPackManager(List.of());
    private static final Map<class_2960, Optional<BufferedImage>> TEXTURES = new ConcurrentHashMap<>();

    private Pack() {
    }

    /** Reads the pack folder: registries, models, colours, biomes, items, creative tabs. Loading the same folder again does nothing. */
    public static synchronized void load(Path folder) {
        Path dir = folder.toAbsolutePath().normalize();
        if (dir.equals(Pack.dir)) return;
        for (var r : List.of(class_7923.field_41175, class_7923.field_41178, class_7923.field_44687, class_7923.BIOMES)) r.clear();
        class_1792.field_8003.clear();
        TEXTURES.clear();
        unbind(class_2246.class);
        unbind(class_1802.class);
        try {
            for (JsonElement e : read(dir, "biomes.json").getAsJsonArray()) {
                JsonObject b = e.getAsJsonObject();
                class_7923.BIOMES.register(id(b), new class_1959(rgb(b, "grass"), rgb(b, "foliage"), rgb(b, "water")));
            }
            JsonObject items = read(dir, "items.json").getAsJsonObject();
            for (JsonElement e : items.getAsJsonArray("tabs")) {
                JsonObject t = e.getAsJsonObject();
                class_7923.field_44687.register(id(t), new class_1761(t.has("operator") && t.get("operator").getAsBoolean()));
            }
            for (JsonElement e : read(dir, "blocks.json").getAsJsonArray()) block(e.getAsJsonObject());
            Set<String> features = new HashSet<>();
            for (JsonElement e : items.getAsJsonArray("items")) {
                JsonObject i = e.getAsJsonObject();
                String feature = text(i, "feature", null);
                if (feature != null) features.add(feature);
                class_2960 id = id(i);
                class_1792 item = new class_1792("item." + id.method_12836() + "." + id.method_12832().replace('/', '.'),
                        i.has("stack") ? i.get("stack").getAsInt() : 64, feature,
                        i.has("texture") ? texture(i.get("texture").getAsString()) : null);
                item(i, id, item);
                if (i.has("tags")) for (JsonElement tag : i.getAsJsonArray("tags")) class_7923.field_41178.tag(class_2960.method_60654(tag.getAsString()), item);
            }
            class_7701.field_40180.enabled = new ImpliedFeatureSet(Set.copyOf(features));
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read the pack at " + dir, e);
        }
        placeholders();
        Pack.dir = dir;
        resources = new class_3300(dir);
        models = new ImpliedModelManager();
        packs = new ImpliedPackManager(List.of("file/" + dir.getFileName()));
    }

    private static void block(JsonObject b) {
        class_2960 id = id(b);
        String kind = text(b, "kind", "full");
        Map<class_2350, class_2960> textures = new EnumMap<>(class_2350.class);
        JsonElement t = b.get("textures");
        JsonObject byName = t == null || t.isJsonObject() ? (t == null ? new JsonObject() : t.getAsJsonObject()) : new JsonObject();
        if (t != null && t.isJsonPrimitive()) byName.add("all", t);
        for (class_2350 side : class_2350.values()) {
            List<String> names = side.method_10166().method_10178()
                    ? List.of(side.id, side == class_2350.field_11036 ? "top" : "bottom", "end", "all")
                    : List.of(side.id, "side", "all");
            for (String name : names) {
                if (byName.has(name)) {
                    textures.put(side, texture(byName.get(name).getAsString()));
                    break;
                }
            }
        }
        class_2960 particle = byName.has("particle") ? texture(byName.get("particle").getAsString()) : textures.get(class_2350.field_11043);
        List<class_2769<?>> properties = new ArrayList<>();
        if (b.has("properties")) b.getAsJsonObject("properties").asMap().forEach((name, values) -> properties.add(property(name, values.getAsJsonArray())));
        Set<class_2350> tinted = new HashSet<>(List.of(class_2350.values()));
        if (b.has("tinted")) {
            tinted.clear();
            for (JsonElement side : b.getAsJsonArray("tinted")) tinted.add(class_2350.byId(side.getAsString()));
        }
        String tint = text(b, "tint", null);
        class_6539 resolver = tint == null ? null : switch (tint) {
            case "grass" -> class_6539.GRASS;
            case "foliage" -> class_6539.FOLIAGE;
            case "water" -> class_6539.WATER;
            default -> {
                int rgb = Integer.parseInt(tint.substring(1), 16);
                yield (biome, x, z) -> rgb;
            }
        };
        ImpliedFluid fluid = b.has("fluid") ? ImpliedFluid.byId(b.get("fluid").getAsString()) : null;
        List<float[]> boxes = new ArrayList<>();
        if (b.has("boxes")) {
            for (JsonElement box : b.getAsJsonArray("boxes")) {
                float[] f = new float[6];
                for (int k = 0; k < 6; k++) f[k] = box.getAsJsonArray().get(k).getAsFloat() / 16;
                boxes.add(f);
            }
        }
        class_2248.Def def = new class_2248.Def(kind, properties, textures, particle, tinted, resolver,
                b.has("light") ? b.get("light").getAsInt() : 0, b.has("map") ? rgb(b, "map") : 0, fluid, boxes);
        class_2248 block;
        try {
            String cls = text(b, "class", CLASS_OF.getOrDefault(kind, "class_2248"));
            block = (class_2248) Class.forName("net.minecraft." + cls).getConstructor(class_2248.Def.class).newInstance(def);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Bad block class in the pack for " + id, e);
        }
        block.translationKey = "block." + id.method_12836() + "." + id.method_12832().replace('/', '.');
        class_7923.field_41175.register(id, block);
        if (fluid != null) fluid.block = block;
        bind(class_2246.class, b, block);
        if (b.has("item") ? b.get("item").getAsBoolean() : !kind.equals("air") && !kind.equals("fluid")) {
            class_1747 item = new class_1747(block, b.has("stack") ? b.get("stack").getAsInt() : 64);
            class_1792.field_8003.put(block, item);
            item(b, id, item);
        }
    }

    /** Registers an item, puts it in its tab and binds its class_1802 field. */
    private static void item(JsonObject o, class_2960 id, class_1792 item) {
        class_7923.field_41178.register(id, item);
        if (o.has("tab")) {
            item.tab = class_7923.field_44687.method_17966(class_2960.method_60654(o.get("tab").getAsString()))
                    .orElseThrow(() -> new IllegalArgumentException("Unknown tab for " + id));
            item.tab.items.add(item);
        }
        if (!(item instanceof class_1747)) bind(class_1802.class, o, item);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static class_2769<?> property(String name, JsonArray values) {
        List list = new ArrayList<>();
        for (JsonElement v : values) {
            var p = v.getAsJsonPrimitive();
            list.add(p.isBoolean() ? (Object) p.getAsBoolean() : p.isNumber() ? (Object) p.getAsInt() : p.getAsString());
        }
        return new class_2769(name, list);
    }

    /** Gives every constant the pack did not bind an unregistered placeholder, so none is null. */
    private static void placeholders() {
        try {
            for (Field f : class_2246.class.getFields()) {
                if (f.get(null) != null) continue;
                class_2248 block = new class_2248(new class_2248.Def("full", List.of(), Map.of(), null, Set.of(), null, 0, 0, null, List.of()));
                block.translationKey = "block.standin." + f.getName();
                f.set(null, block);
            }
            for (Field f : class_1802.class.getFields()) {
                if (f.get(null) == null) f.set(null, new class_1792("item.standin." + f.getName(), 64, null, null));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void unbind(Class<?> constants) {
        try {
            for (Field f : constants.getFields()) f.set(null, null);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void bind(Class<?> constants, JsonObject o, Object value) {
        if (o.has("field")) bind(constants, o.get("field").getAsString(), value);
    }

    private static void bind(Class<?> constants, String field, Object value) {
        try {
            constants.getField(field).set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No constant " + constants.getSimpleName() + "." + field, e);
        }
    }

    private static JsonElement read(Path dir, String name) throws IOException {
        return JsonParser.parseString(Files.readString(dir.resolve(name)));
    }

    private static class_2960 id(JsonObject o) {
        return class_2960.method_60654(o.get("id").getAsString());
    }

    private static String text(JsonObject o, String key, String otherwise) {
        return o.has(key) ? o.get(key).getAsString() : otherwise;
    }

    private static int rgb(JsonObject o, String key) {
        return Integer.parseInt(o.get(key).getAsString().substring(1), 16);
    }

    /** A texture id as written in the data ("block/stone" is "minecraft:block/stone"). */
    private static class_2960 texture(String id) {
        return class_2960.method_60654(id);
    }

    /** The resource manager over the loaded pack folder. */
    public static class_3300 resourceManager() {
        return resources;
    }

    /** The block colours (tints). */
    public static class_324 blockColors() {
        return COLOURS;
    }

    /** The model manager of the loaded pack. */
    public static ImpliedModelManager models() {
        return models;
    }

    /** The pack manager: the loaded pack is the one enabled pack ("file/&lt;folder name&gt;"). */
    public static ImpliedPackManager packManager() {
        return packs;
    }

    /** The loaded pack folder (null before load). */
    public static Path dir() {
        return dir;
    }

    /** The texture with this id ("minecraft:block/stone" → assets/minecraft/textures/block/stone.png), its first frame when animated; null when absent. */
    public static BufferedImage texture(class_2960 id) {
        if (resources == null || id == null) return null;
        return TEXTURES.computeIfAbsent(id, key -> {
            Optional<class_3298> found = resources.method_14486(class_2960.method_60655(key.method_12836(), "textures/" + key.method_12832() + ".png"));
            if (found.isEmpty()) return Optional.empty();
            try (InputStream in = found.get().method_14482()) {
                BufferedImage image = ImageIO.read(in);
                Optional<class_1079> animation = found.get().method_14481().method_43041(class_1079.field_5337);
                if (image == null || animation.isEmpty()) return Optional.ofNullable(image);
                class_7771 size = animation.get().method_24143(image.getWidth(), image.getHeight());
                List<Integer> frames = new ArrayList<>();
                animation.get().method_33460((index, time) -> frames.add(index));
                int index = frames.isEmpty() ? 0 : frames.getFirst(), columns = Math.max(1, image.getWidth() / size.comp_1049());
                return Optional.of(image.getSubimage(index % columns * size.comp_1049(), index / columns * size.comp_1050(),
                        size.comp_1049(), size.comp_1050()));
            } catch (IOException | RuntimeException e) {
                return Optional.empty();
            }
        }).orElse(null);
    }

    /** What an item stack shows in a GUI: the item's own texture, else its block's particle texture; null when it has none. */
    public static BufferedImage icon(class_1799 stack) {
        if (stack.method_7960()) return null;
        class_1792 item = stack.method_7909();
        if (item.texture != null) return texture(item.texture);
        return item instanceof class_1747 block ? texture(block.method_7711().def.particle()) : null;
    }
}
