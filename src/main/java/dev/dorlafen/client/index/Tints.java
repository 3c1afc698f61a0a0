package dev.dorlafen.client.index;

import dev.dorlafen.core.color.Face;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1920;
import net.minecraft.class_1959;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3568;
import net.minecraft.class_3610;
import net.minecraft.class_3612;
import net.minecraft.class_5321;
import net.minecraft.class_634;
import net.minecraft.class_6539;
import net.minecraft.class_6880;
import net.minecraft.class_7225;
import net.minecraft.class_7887;
import net.minecraft.class_7924;

/**
 * Levels used to evaluate a block's tint at a specific position or in a specific biome.
 */
@Environment(EnvType.CLIENT)
public final class Tints {

    private Tints() {
    }

    /** Fixed position used when sampling a level that holds a single biome. */
    private static final class_2338 SPOT = new class_2338(0, 64, 0);

    /** An untinted level, used when there is no level to name. */
    static final TintContext NONE = (source, state) -> TintContext.NO_TINT;

    /**
     * The tint at the player's current position, read from the live level on each call;
     * untinted when no world is open.
     */
    static final TintContext HERE = (source, state) -> {
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1687 == null || mc.field_1724 == null) return TintContext.NO_TINT;
        return colour(source, state, mc.field_1687, mc.field_1724.method_24515());
    };

    /**
     * A level standing at {@code pos}.
     */
    static TintContext at(class_2338 pos) {
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1687 == null) return NONE;

        // The level is captured here, so the returned context keeps reading this level even after
        // the world changes, unlike HERE, which rereads it on each call.
        class_1920 level = mc.field_1687;
        class_2338 spot = pos.method_10062();
        return (source, state) -> colour(source, state, level, spot);
    }

    /**
     * A level standing in the biome named by {@code key}; untinted when the biome is not
     * registered.
     */
    static TintContext biome(class_5321<class_1959> key) {
        return (source, state) -> {
            // The registry is looked up on every call, so the result follows whichever registries
            // are live at that moment.
            Optional<class_6880.class_6883<class_1959>> biome =
                    registries().method_46762(class_7924.field_41236).method_46746(key);

            // Every biome is sampled at the same SPOT, so results differ only by biome.
            return biome.isEmpty() ? TintContext.NO_TINT : colour(source, state, new OneBiome(biome.get().comp_349()), SPOT);
        };
    }

    private static int colour(TintSource source, class_2680 state, class_1920 level, class_2338 pos) {
        try {
            int tint = source.colorInWorld(state, level, pos);
            // Alpha is dropped so callers get plain RGB, e.g. 0xFF91BD59 becomes 0x91BD59. -1 is
            // checked first because masking it would give 0xFFFFFF, white, and lose the untinted
            // mark.
            return tint == TintContext.NO_TINT ? TintContext.NO_TINT : tint & 0xFFFFFF;
        } catch (Exception ignored) {
            // A source can refuse a level it was never meant for.
            return TintContext.NO_TINT;
        }
    }

    public static List<class_5321<class_1959>> biomes() {
        return registries().method_46762(class_7924.field_41236).method_46754().toList();
    }

    /**
     * The face's first tint in each registered biome, in registry order; empty when the
     * face is untinted.
     */
    public static List<Integer> tintsAcross(Entry entry, Face face) {
        // ANY takes the entry's first tinted face rather than a named one.
        FaceLayers layers = face == Face.ANY ? entry.firstTintedFace() : entry.layers(face);
        if (layers == null || !layers.tinted()) return List.of();

        List<Integer> out = new ArrayList<>();
        registries().method_46762(class_7924.field_41236).method_42017().forEach(biome -> {
            OneBiome level = new OneBiome(biome.comp_349());
            // One value is added per biome, so the list lines up index for index with registry
            // order.
            out.add(layers.firstTint((source, state) -> colour(source, state, level, SPOT), entry.state()));
        });

        return out;
    }

    /**
     * Only used until a level has been joined. Held in its own class so the lookup is
     * built on first use rather than at class load.
     */
    @Environment(EnvType.CLIENT)
    private static final class Vanilla {
        static final class_7225.class_7874 LOOKUP = class_7887.method_46817();
    }

    /**
     * Taken from the live level or the live server connection, falling back to the
     * vanilla registries.
     */
    static class_7225.class_7874 registries() {
        class_310 mc = class_310.method_1551();
        if (mc != null) {
            if (mc.field_1687 != null) {
                return mc.field_1687.method_30349();
            }

            class_634 connection = mc.method_1562();
            if (connection != null) {
                return connection.method_29091();
            }
        }

        return Vanilla.LOOKUP;
    }

    /**
     * A level whose every position lies in one biome, with nothing else in it.
     */
    @Environment(EnvType.CLIENT)
    private record OneBiome(class_1959 biome) implements class_1920 {

        @Override
        public int method_23752(class_2338 pos, class_6539 resolver) {
            // Height is ignored; only x and z reach the resolver.
            return resolver.getColor(biome, pos.method_10263(), pos.method_10260());
        }

        // No directional shading.
        @Override
        public float method_24852(class_2350 direction, boolean shaded) {
            return 1f;
        }

        @Override
        public class_3568 method_22336() {
            return null;
        }

        @Override
        public class_2586 method_8321(class_2338 pos) {
            return null;
        }

        @Override
        public class_2680 method_8320(class_2338 pos) {
            // Every position reads as the same default block and the same fluid, so surroundings
            // never change a sampled tint.
            return class_2246.field_10124.method_9564();
        }

        @Override
        public class_3610 method_8316(class_2338 pos) {
            return class_3612.field_15906.method_15785();
        }

        @Override
        public int method_31605() {
            return 0;
        }

        @Override
        public int method_31607() {
            return 0;
        }
    }
}
