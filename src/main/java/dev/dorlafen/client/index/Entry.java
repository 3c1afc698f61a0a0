package dev.dorlafen.client.index;

import dev.dorlafen.core.color.Color;
import dev.dorlafen.core.color.Face;
import dev.dorlafen.core.color.Metric;
import dev.dorlafen.core.color.Scale;
import dev.dorlafen.core.color.TextureStats;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2248;
import net.minecraft.class_2343;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3709;

/**
 * One kept block state: what it is, and the layers drawn on each of its six faces, from which the
 * colour of any face can be read under a {@link TintContext}.
 *
 * <p>One entry may stand for many states of a block, when they share the same look.
 */
@Environment(EnvType.CLIENT)
public final class Entry {

    /** The six faces, in the order the face arrays are indexed by. */
    static final Face[] SIDES = { Face.DOWN, Face.UP, Face.NORTH, Face.SOUTH, Face.WEST, Face.EAST };

    /** The order in which faces are tried when picking a best face; earlier faces win ties. */
    static final Face[] BY_PREFERENCE = { Face.UP, Face.NORTH, Face.SOUTH, Face.WEST, Face.EAST, Face.DOWN };

    private final class_2680 state;
    private final String id;
    /** Which variant of the block this is, e.g. {@code facing=north,half=top}; empty for the default. */
    private final String properties;
    private final Kind kind;
    /** Set again through {@link #technical(boolean)}, hence not final. */
    private volatile boolean technical;
    private final boolean creativeOnly;
    private final boolean tinted;
    private final boolean animated;
    private final boolean lightSource;
    private final boolean fullCube;
    private final boolean solid;
    private final boolean opaque;
    private final boolean sameTextureAllRound;
    private final boolean modelDraws;
    private final FaceLayers[] faces;

    Entry(class_2680 state, String id, String properties, boolean technical,
            boolean solid, FaceLayers[] faces) {
        this(state, id, properties, technical, solid, true, faces);
    }

    Entry(class_2680 state, String id, String properties, boolean technical,
            boolean solid, boolean modelDraws, FaceLayers[] faces) {
        this.state = state;
        this.id = id;
        this.properties = properties;
        this.technical = technical;
        this.solid = solid;
        this.modelDraws = modelDraws;
        this.faces = faces;
        this.kind = Kind.of(state);
        this.creativeOnly = CreativeOnly.is(state.method_26204());
        this.lightSource = Kind.lightEmission(state) > 0;
        this.fullCube = Kind.fullCube(state);
        this.opaque = state.method_26225();

        var anyTinted = false;
        var anyAnimated = false;
        var same = true;
        for (var f : faces) {
            anyTinted |= f.tinted();
            anyAnimated |= f.animated();
            same &= f.key().equals(faces[0].key());
        }
        this.tinted = anyTinted;
        this.animated = anyAnimated;
        this.sameTextureAllRound = same;
    }

    // --- what it is ---

    public class_2248 block() {
        return state.method_26204();
    }

    /** The state this entry shows. */
    public class_2680 state() {
        return state;
    }

    /**
     * The block-state properties that distinguish this variant, e.g. {@code facing=north,half=top};
     * empty for the default state.
     */
    public String properties() {
        return properties;
    }

    /** The properties on which a state differs from its block's default state. */
    public static String properties(class_2680 state) {
        return IndexBuilder.properties(state, state.method_26204().method_9564());
    }

    /** Whether this is the block's default state. */
    public boolean isDefaultState() {
        return state == state.method_26204().method_9564();
    }

    /** The namespaced id of the underlying block, e.g. {@code minecraft:stone}. */
    public String id() {
        return id;
    }

    public class_2561 name() {
        return block().method_9518();
    }

    // --- classification ---

    public Kind kind() {
        return kind;
    }

    /** Whether the block counts as technical; can change after the entry is built. */
    public boolean technical() {
        return technical;
    }

    /** Obtainable only in creative mode. */
    public boolean creativeOnly() {
        return creativeOnly;
    }

    /** Any face takes its colour from the player's surroundings. */
    public boolean tinted() {
        return tinted;
    }

    /** Any face is animated. */
    public boolean animated() {
        return animated;
    }

    /** Emits light. */
    public boolean lightSource() {
        return lightSource;
    }

    /** The state is a full cube. */
    public boolean fullCube() {
        return fullCube;
    }

    /** Has a non-empty collision shape. */
    public boolean solid() {
        return solid;
    }

    /** Occludes what lies behind it. */
    public boolean opaque() {
        return opaque;
    }

    /** Every face is drawn with the same layers. */
    public boolean sameTextureAllRound() {
        return sameTextureAllRound;
    }

    /** Drawn by a block entity rather than only through its model. */
    public boolean blockEntityRendered() {
        return state.method_26204() instanceof class_2343
                && (!modelDraws || state.method_26204() instanceof class_3709);
    }

    /**
     * Whether its block model draws any quads. When not, every face is the particle texture standing
     * in, so whatever was sampled is not what the block looks like.
     */
    public boolean modelDraws() {
        return modelDraws;
    }

    // --- the colours ---

    /** The reading of a face for this entry's state, under the given tint context. */
    public TextureStats face(Face face, TintContext tint) {
        return sampled(face, tint).stats;
    }

    /**
     * A face as it looks for the given state, tinted by the world around it.
     *
     * @param state the state to take tints for
     */
    public TextureStats face(Face face, class_2680 state, TintContext tint) {
        return layers(face).sample(state, tint).stats;
    }

    /** The face whose distribution at the given scale is nearest the target's. */
    public Face bestFace(Target target, Scale scale, Metric metric, TintContext tint) {
        var best = Face.UP;
        var least = Double.POSITIVE_INFINITY;
        for (var face : BY_PREFERENCE) {
            var d = target.distribution(scale)
                    .emd(face(face, tint).distribution(scale), metric);
            if (d < least) {
                least = d;
                best = face;
            }
        }
        return best;
    }

    /** The sprites on a face, in layer order. */
    public List<String> textures(Face face) {
        return layers(face).layers.stream().map(FaceLayers.Layer::sprite).toList();
    }

    /** The tint a face would show in this context, or -1 if no layer of it is tinted. */
    public int tint(Face face, TintContext tint) {
        return layers(face).firstTint(tint, state);
    }

    void technical(boolean value) {
        technical = value;
    }

    Sampled sampled(Face face, TintContext tint) {
        return layers(face).sample(state, tint);
    }

    /** The mean colour of a face for the given state, under the given tints. */
    Color mean(Face face, class_2680 as, TintContext tint) {
        return layers(face).sample(as, tint).stats.mean(Scale.T1);
    }

    FaceLayers layers(Face face) {
        if (face == Face.ANY) {
            throw new IllegalArgumentException("ANY is not one face");
        }
        return faces[face.ordinal()];
    }

    /** The first face carrying a tint, or null if none does. */
    FaceLayers firstTintedFace() {
        for (var f : faces) {
            if (f.tinted()) {
                return f;
            }
        }
        return null;
    }

    /** The layer keys of every face, in face order. */
    String textureKey() {
        var key = new StringBuilder();
        for (var f : faces) {
            key.append(f.key()).append('|');
        }
        return key.toString();
    }

    @Override
    public String toString() {
        return properties.isEmpty() ? id : id + "[" + properties + "]";
    }
}
