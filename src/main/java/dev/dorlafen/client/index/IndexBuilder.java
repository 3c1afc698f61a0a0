package dev.dorlafen.client.index;

import dev.dorlafen.client.DorlaFenClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1087;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2404;
import net.minecraft.class_2680;
import net.minecraft.class_2682;
import net.minecraft.class_2741;
import net.minecraft.class_2769;
import net.minecraft.class_2960;
import net.minecraft.class_324;
import net.minecraft.class_3300;
import net.minecraft.class_3612;
import net.minecraft.class_5819;
import net.minecraft.class_773;
import net.minecraft.class_777;
import net.minecraft.class_7923;

import org.joml.Vector3f;

/**
 * Builds entries: which states of a block are worth keeping, and what each of those faces looks
 * like.
 *
 * <p>Distinct textures are decoded and averaged once, however many blocks share them, and model
 * geometry is read once per model rather than once per state.
 */
@Environment(EnvType.CLIENT)
final class IndexBuilder {

    /** Blocks with more states than this keep only their default state. */
    static final int MAX_STATES = 1 << 12;

    private final class_773 models;
    private final class_324 colours;
    private final class_3300 resources;
    private final IndexOptions options;

    /**
     * One texture and the tint index it is drawn with: the key faces are compared by, and what
     * decides whether a look is worth another state.
     */
    @Environment(EnvType.CLIENT)
    private record Tex(class_2960 sprite, int tintIndex) {}

    /**
     * What a model looks like: the textures and their drawn area per face, whether any quad is drawn
     * at all, and a key made of each face's textures.
     */
    @Environment(EnvType.CLIENT)
    private record Look(List<Map<Tex, Double>> faces, String key, boolean drawn) {

        Look(List<Map<Tex, Double>> faces, boolean drawn) {
            this(faces, faces.stream().map(f -> f.keySet().toString()).collect(Collectors.joining()), drawn);
        }
    }

    /** Decoded frames by sprite name; frames read during this build are added to it. */
    final Map<String, Textures.Frame> frames;

    /** Images decoded from the resources so far. */
    int imagesRead;

    /** Time spent fetching images, and deriving statistics, this build. */
    long readNanos, statsNanos;

    private final Map<String, Sampled> sampled = new HashMap<>();

    /** Looks by model identity, so each model is read once. */
    private final Map<class_1087, Look> byModel = new IdentityHashMap<>();

    IndexBuilder(class_773 models, class_324 colours, class_3300 resources,
            Map<String, Textures.Frame> frames, IndexOptions options) {
        this.models = models;
        this.colours = colours;
        this.resources = resources;
        this.frames = frames;
        this.options = options;
    }

    /**
     * One entry per distinct look among a block's states, recording in {@code byState} the entry
     * each state maps to.
     *
     * <p>States are taken nearest the default first, so the default always gets an entry.
     * Waterlogged states other than the default are skipped, and once {@code statesCap} entries
     * exist, further looks map to the first entry.
     */
    List<Entry> entries(class_2248 block, boolean technical, Map<class_2680, Entry> byState) {
        var byDefault = block.method_9564();
        var all = block.method_9595().method_11662();
        // Liquids, and blocks with too many states, keep only their default state.
        var liquid = block instanceof class_2404;
        var work = liquid || all.size() - 1 > MAX_STATES ? List.of(byDefault) : new ArrayList<>(all);

        var id = class_7923.field_41175.method_10221(block).toString();

        // Candidates in order of closeness to the default.
        if (work.size() > 1) {
            work.sort(Comparator.comparingInt(s -> differences(s, byDefault)));
        }

        var kept = new LinkedHashMap<String, Entry>();
        for (var state : work) {
            if (state != byDefault && state.method_28500(class_2741.field_12508).orElse(false)) {
                continue; // waterlogged variants share the dry state's entry
            }
            var look = liquid && vanillaFluid(state)
                    ? fluidLook(state)
                    : this.byModel.computeIfAbsent(models.method_3335(state), model -> modelLook(model, state));

            // Past the cap, states map to the first kept entry.
            var entry = kept.get(look.key);
            if (entry == null && kept.size() < Math.max(1, options.statesCap())) {
                entry = new Entry(state, id, Entry.properties(state),
                        technical, solid(state), look.drawn, layers(state, look.faces));
                kept.put(look.key, entry);
            }
            byState.put(state, entry != null ? entry : kept.values().iterator().next());
        }
        return List.copyOf(kept.values());
    }

    /** How many properties a state has that differ from the default state. */
    private static int differences(class_2680 state, class_2680 byDefault) {
        var n = 0;
        for (var p : state.method_28501()) {
            if (!state.method_11654(p).equals(byDefault.method_11654(p))) {
                n++;
            }
        }
        return n;
    }

    /**
     * The properties on which a state differs from the block's default, as {@code name=value}
     * joined by commas.
     */
    static String properties(class_2680 state, class_2680 byDefault) {
        var out = new ArrayList<String>();
        state.method_11656().forEach((property, value) -> {
            if (!value.equals(byDefault.method_11654(property))) {
                out.add(property.method_11899() + "=" + valueName(property, value));
            }
        });
        return String.join(",", out);
    }

    /** A value's name as its property writes it; <T> ties the value to the property. */
    static <T extends Comparable<T>> String valueName(class_2769<T> property, Comparable<?> value) {
        @SuppressWarnings("unchecked") // the value belongs to this property
        var v = (T) value;
        return property.method_11901(v);
    }

    /** Whether the state has a non-empty collision shape; assumed so if it cannot be computed. */
    private static boolean solid(class_2680 state) {
        try {
            return !state.method_26220(class_2682.field_12294, class_2338.field_10980).method_1110();
        } catch (RuntimeException ignored) {
            return true;
        }
    }

    /**
     * What a model draws on each face, and how much area each texture covers there; faces with
     * nothing drawn take the particle texture.
     */
    private static Look modelLook(class_1087 model, class_2680 state) {
        List<Map<Tex, Double>> faces = emptyFaces();
        for (var side : DIRECTIONS) {
            for (var q : DorlaFenClient.platform.quads(model, state, side, class_5819.method_43049(42L))) {
                add(faces, q);
            }
        }
        for (var q : DorlaFenClient.platform.quads(model, state, null, class_5819.method_43049(42L))) {
            add(faces, q);
        }
        // Whether any quad was drawn, before the particle fills the empty faces.
        var drawn = faces.stream().anyMatch(f -> !f.isEmpty());
        // The particle texture stands in where nothing is drawn.
        var particle = DorlaFenClient.platform.particleIcon(model, state);
        var name = particle.method_45851().method_45816();
        // It takes the highest tint index it is drawn with elsewhere, if any.
        var tintIndex = -1;
        for (var face : faces) {
            for (var t : face.keySet()) {
                if (t.sprite.equals(name)) {
                    tintIndex = Math.max(tintIndex, t.tintIndex);
                }
            }
        }
        for (var face : faces) {
            if (face.isEmpty()) {
                face.put(new Tex(name, tintIndex), 1.0);
            }
        }
        return new Look(faces, drawn);
    }

    /** Adds a quad's area to its texture on the face it lies on. */
    private static void add(List<Map<Tex, Double>> faces, class_777 q) {
        var tex = new Tex(q.method_35788().method_45851().method_45816(),
                q.method_3360() ? q.method_3359() : -1);
        faces.get(q.method_3358().ordinal()).merge(tex, area(q), Double::sum);
    }

    private static final int VERTEX_INTS = 8;

    private static double area(class_777 q) {
        var a = position(q, 0);
        var b = position(q, 1);
        var c = position(q, 2);
        var d = position(q, 3);
        return c.sub(a, new Vector3f()).cross(d.sub(b, new Vector3f())).length() / 2.0F;
    }

    private static Vector3f position(class_777 q, int vertex) {
        var v = q.method_3357();
        return new Vector3f(Float.intBitsToFloat(v[vertex * VERTEX_INTS]),
                Float.intBitsToFloat(v[vertex * VERTEX_INTS + 1]),
                Float.intBitsToFloat(v[vertex * VERTEX_INTS + 2]));
    }

    private static boolean vanillaFluid(class_2680 state) {
        var fluid = state.method_26227().method_15772();
        return fluid == class_3612.field_15910 || fluid == class_3612.field_15909
                || fluid == class_3612.field_15908 || fluid == class_3612.field_15907;
    }

    /** Still texture on top and bottom, flowing on the sides; water takes tint index 0. */
    private static Look fluidLook(class_2680 state) {
        var water = state.method_26227().method_39360(class_3612.field_15910)
                || state.method_26227().method_39360(class_3612.field_15909);
        var name = water ? "water" : "lava";
        var tintIndex = water ? 0 : -1;
        var faces = emptyFaces();
        for (var side : DIRECTIONS) {
            var sprite = class_2960.method_60656("block/" + name
                    + (side.method_10166().method_10178() ? "_still" : "_flow"));
            faces.get(side.ordinal()).put(new Tex(sprite, tintIndex), 1.0);
        }
        return new Look(faces, true);
    }

    private static final class_2350[] DIRECTIONS = class_2350.values();

    private static List<Map<Tex, Double>> emptyFaces() {
        List<Map<Tex, Double>> faces = new ArrayList<>();
        for (var i = 0; i < DIRECTIONS.length; i++) {
            faces.add(new LinkedHashMap<>());
        }
        return faces;
    }

    private FaceLayers[] layers(class_2680 state, List<Map<Tex, Double>> faces) {
        var out = new FaceLayers[faces.size()];
        Arrays.setAll(out, i -> {
            List<FaceLayers.Layer> layers = new ArrayList<>();
            faces.get(i).forEach((tex, area) -> {
                var plain = sampled(tex.sprite);
                if (plain != null) {
                    layers.add(new FaceLayers.Layer(tex.sprite.toString(), plain, tex.tintIndex,
                            tintSource(state, tex.tintIndex), area));
                }
            });
            if (layers.isEmpty()) {
                layers.add(new FaceLayers.Layer("map colour", mapColour(state), -1, null, 1));
            }
            return new FaceLayers(layers);
        });
        return out;
    }

    /** The tint source for a stored {@code tintIndex}, or null when the face is untinted. */
    private TintSource tintSource(class_2680 state, int tintIndex) {
        return tintIndex < 0 ? null : TintSource.of(colours, tintIndex);
    }

    private Sampled sampled(class_2960 sprite) {
        var name = sprite.toString();
        if (sampled.containsKey(name)) {
            return sampled.get(name);
        }
        var frame = frames.get(name);
        if (frame == null) {
            var started = System.nanoTime();
            frame = Textures.read(resources, sprite, options.animatedAverage());
            readNanos += System.nanoTime() - started;
            imagesRead++;
            if (frame != null) {
                frames.put(name, frame);
            }
        }
        // Deriving the statistics is timed apart from reading the image.
        var started = System.nanoTime();
        var s = frame == null ? null : new Sampled(frame);
        statsNanos += System.nanoTime() - started;
        sampled.put(name, s);
        return s;
    }

    /** A solid face in the state's map colour, for faces with no readable texture. */
    private Sampled mapColour(class_2680 state) {
        int rgb = state.method_26205(class_2682.field_12294, class_2338.field_10980).field_16011;
        return sampled.computeIfAbsent("map colour " + rgb, key -> {
            var colour = new int[256];
            var alpha = new float[colour.length];
            Arrays.fill(colour, rgb);
            Arrays.fill(alpha, 1);
            return new Sampled(new Textures.Frame(colour, alpha, false));
        });
    }
}
