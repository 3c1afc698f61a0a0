/*
 * Sorts a block state into a coarse kind for the filters. of() walks an ordered list of
 * block-class rules and returns the kind of the first match. When no rule matches, or the matching
 * rule carries no kind, it falls back to a light-emission test and then to a full-cube test. Entry
 * also uses the two helpers behind those tests for its own light and cube flags.
 */
package dev.dorlafen.client.index;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2211;
import net.minecraft.class_2248;
import net.minecraft.class_2261;
import net.minecraft.class_2266;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2349;
import net.minecraft.class_2354;
import net.minecraft.class_2389;
import net.minecraft.class_2397;
import net.minecraft.class_2404;
import net.minecraft.class_2482;
import net.minecraft.class_2510;
import net.minecraft.class_2523;
import net.minecraft.class_2533;
import net.minecraft.class_2541;
import net.minecraft.class_2544;
import net.minecraft.class_2577;
import net.minecraft.class_2680;
import net.minecraft.class_2682;
import net.minecraft.class_4863;
import net.minecraft.class_8923;
import net.minecraft.class_9009;

/**
 * What a block is, as far as the filters care: closer to how it behaves than to what it looks like.
 */
@Environment(EnvType.CLIENT)
public enum Kind {
    /**
     * FULL, LIGHT and OTHER are named by no rule; of() returns them only through its fallbacks.
     */
    FULL, SLAB, STAIRS, WALL, FENCE, FENCE_GATE, PANE, TRAPDOOR, DOOR, SHELF, CARPET,
    GLASS, LEAVES, PLANT, FLUID, LIGHT, OTHER;

    /** First match wins. */
    private static final List<Rule> BY_CLASS = List.of(
            new Rule(class_2482.class, SLAB),
            new Rule(class_2510.class, STAIRS),
            new Rule(class_2544.class, WALL),
            new Rule(class_2354.class, FENCE),
            new Rule(class_2349.class, FENCE_GATE),
            new Rule(class_2389.class, PANE),
            new Rule(class_2533.class, TRAPDOOR),
            new Rule(class_2323.class, DOOR),
            new Rule(class_2577.class, CARPET),
            new Rule(class_9009.class, null), // matched, but left to the light and shape checks
            new Rule(class_8923.class, GLASS),
            new Rule(class_2397.class, LEAVES),
            new Rule(class_2261.class, PLANT),
            new Rule(class_4863.class, PLANT),
            new Rule(class_2541.class, PLANT),
            new Rule(class_2523.class, PLANT),
            new Rule(class_2266.class, PLANT),
            new Rule(class_2211.class, PLANT),
            new Rule(class_2404.class, FLUID));

    /**
     * A null kind marks a class that is recognised but left to the light and shape fallbacks.
     */
    @Environment(EnvType.CLIENT)
    private record Rule(Class<? extends class_2248> type, Kind kind) {}

    public static Kind of(class_2680 state) {
        var block = state.method_26204();
        for (var rule : BY_CLASS) {
            // isInstance also matches subclasses, so a block extending a listed class takes the
            // first rule that fits it.
            if (rule.type.isInstance(block)) {
                if (rule.kind != null) {
                    return rule.kind;
                }
                // Stopping here rather than continuing keeps a null-kind match from reaching a
                // later rule such as GLASS or PLANT.
                break;
            }
        }
        // Light is tested before shape, so a glowing full cube is LIGHT rather than FULL.
        if (lightEmission(state) > 0) {
            return LIGHT;
        }
        return fullCube(state) ? FULL : OTHER;
    }

    /** The light level the state emits. */
    static int lightEmission(class_2680 state) {
        return state.method_26213();
    }

    /** Whether the state is a full cube; false if that cannot be computed. */
    static boolean fullCube(class_2680 state) {
        try {
            // Asked with the same fixed view and position for every state, so the answer does not
            // depend on any real world.
            return state.method_26234(class_2682.field_12294, class_2338.field_10980);
        } catch (RuntimeException ignored) {
            // A failure counts as not full, so such a state ends as OTHER unless it emits light.
            return false;
        }
    }
}
