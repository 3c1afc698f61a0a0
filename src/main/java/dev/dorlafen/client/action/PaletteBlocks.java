package dev.dorlafen.client.action;

import dev.dorlafen.client.BiomeMode;
import dev.dorlafen.client.ModSettings;
import dev.dorlafen.client.export.SchematicExporter;
import dev.dorlafen.client.index.BlockIndex;
import dev.dorlafen.client.index.Entry;
import dev.dorlafen.client.index.Query;
import dev.dorlafen.client.index.Target;
import dev.dorlafen.client.index.TintContext;
import dev.dorlafen.core.color.Color;
import dev.dorlafen.core.color.Face;
import dev.dorlafen.core.color.Metric;
import dev.dorlafen.core.color.Oklch;
import dev.dorlafen.core.color.Scale;
import dev.dorlafen.core.color.TextureStats;
import dev.dorlafen.core.color.Viewing;
import dev.dorlafen.core.palette.PaletteEntry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2769;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

/**
 * World-aware conversions around {@link PaletteEntry}: block-state lookup, display names,
 * icons, rankings and per-face statistics, built from the player's settings.
 */
@Environment(EnvType.CLIENT)
public final class PaletteBlocks {

    /**
     * Holds static helpers only, so it is never constructed.
     */
    private PaletteBlocks() {}

    /** The block state a stored entry resolves to, or {@code null} if unknown. */
    public static class_2680 state(PaletteEntry entry) {
        return SchematicExporter.stateFor(entry);
    }

    /**
     * The index row a stored entry resolves to. {@code null} when the entry names no known
     * block state; see {@link #entry(class_2680)} for the fallback.
     */
    public static Entry entry(PaletteEntry entry) {
        class_2680 state = state(entry);
        return state == null ? null : entry(state);
    }

    /**
     * The index row for a block state, or the block's first indexed state when the exact one
     * isn't indexed. {@code null} only if the block has no states indexed.
     */
    public static Entry entry(class_2680 state) {
        List<Entry> states = BlockIndex.get().statesOf(state.method_26204());
        for (Entry candidate : states) {
            // States are compared by identity, which relies on each block and property combination
            // being one shared state object.
            if (candidate.state() == state) return candidate;
        }
        // If the exact state isn't indexed, the block's first indexed state stands in. The
        // returned row can then describe a different state than the one asked for.
        return states.isEmpty() ? null : states.get(0);
    }

    /** The palette record for an index row — same block, same state. */
    public static PaletteEntry of(Entry entry) {
        return new PaletteEntry(entry.id(), entry.properties());
    }

    /**
     * The palette record naming {@code state}. Properties that match the block's default
     * state are left out.
     */
    public static PaletteEntry of(class_2680 state) {
        class_2680 byDefault = state.method_26204().method_9564();
        List<String> properties = new ArrayList<>();
        state.method_11656().forEach((property, value) -> {
            // Only properties that differ from the block's default state are kept. The default
            // state itself therefore gives an empty properties string.
            if (!value.equals(byDefault.method_11654(property))) {
                properties.add(property.method_11899() + "=" + valueName(property, value));
            }
        });
        return new PaletteEntry(class_7923.field_41175.method_10221(state.method_26204()).toString(),
                String.join(",", properties));
    }

    /** The stored block's display name, or its id as literal text when the block is unknown. */
    public static class_2561 name(PaletteEntry entry) {
        class_2680 state = state(entry);
        return state == null ? class_2561.method_43470(entry.blockId()) : state.method_26204().method_9518();
    }

    /** The stored block's item, for slots and list icons; the empty stack if unknown. */
    public static class_1799 icon(PaletteEntry entry) {
        class_2680 state = state(entry);
        return state == null ? class_1799.field_8037 : new class_1799(state.method_26204());
    }

    /**
     * The face named by the default-face setting, for queries. {@link Face#ANY} when the
     * setting is "any"; a plain side counts as north.
     */
    public static Face queryFace() {
        return switch (ModSettings.defaultFace) {
            case TOP -> Face.UP;
            case BOTTOM -> Face.DOWN;
            case NORTH, SIDE -> Face.NORTH;
            case SOUTH -> Face.SOUTH;
            case WEST -> Face.WEST;
            case EAST -> Face.EAST;
            case ANY -> Face.ANY;
        };
    }

    /** The single face statistics are read from: {@link #queryFace()}, with "any" read as the top. */
    public static Face face() {
        Face f = queryFace();
        return f == Face.ANY ? Face.UP : f;
    }

    /**
     * The viewing scale for the current viewing distance, window and GUI scale. A viewing
     * distance of 192 or more counts as infinitely far.
     */
    public static Scale scale() {
        class_310 mc = class_310.method_1551();
        // The cut-off is inclusive: 191 stays a finite distance of 191, while 192 and above become
        // infinity.
        double distance = ModSettings.viewingDistance >= ModSettings.VIEW_FAR
                ? Double.POSITIVE_INFINITY : ModSettings.viewingDistance;
        return Viewing.scaleFor(distance,
                mc.method_22683().method_4506(), mc.field_1690.method_41808().method_41753());
    }

    /** The tint context biome-tinted cells are read under. */
    public static TintContext tint() {
        // If the mode isn't CHOSEN, or the biome setting yields no id, tinting falls back to HERE.
        class_2960 id = ModSettings.biomeMode == BiomeMode.CHOSEN
                ? class_2960.method_12829(ModSettings.biome) : null;
        return id == null ? TintContext.HERE
                : TintContext.biome(class_5321.method_29179(class_7924.field_41236, id));
    }

    /** The distance metric the player picked, falling back to OKLab. */
    public static Metric metric() {
        // A setting that names no Metric constant falls back to OKLab instead of failing the
        // query.
        try { return Metric.valueOf(ModSettings.metric); }
        catch (IllegalArgumentException ignored) { return Metric.OKLAB; }
    }

    /** The query every block ranking runs with, built from the player's settings. */
    public static Query query() {
        Query q = new Query().face(queryFace()).scale(scale()).metric(metric())
                .shading(ModSettings.shading).tint(tint());
        q.fullCube = ModSettings.filterFullCube;
        q.solid = ModSettings.filterSolid;
        q.opaque = ModSettings.filterOpaque;
        // Turning the survival filter off leaves creativeOnly at whatever Query starts with. It is
        // never set to include.
        if (ModSettings.filterSurvival) q.creativeOnly = Query.Tri.EXCLUDE;
        return q;
    }

    /** The per-face statistics of an index row, under the current face and tint. */
    public static TextureStats stats(Entry entry) {
        return entry.face(face(), tint());
    }

    /** The per-face statistics of a stored block's chosen state, under the current face and tint. */
    public static TextureStats stats(PaletteEntry entry) {
        class_2680 state = state(entry);
        Entry e = state == null ? null : entry(state);
        // The stored state, not the row's state, is passed on. This matters because entry(state)
        // may have fallen back to another state of the block.
        return e == null ? null : e.face(face(), state, tint());
    }

    /** The mean of {@link #stats(PaletteEntry)} at the current viewing scale — the swatch colour. */
    public static Color colour(PaletteEntry entry) {
        TextureStats stats = stats(entry);
        return stats == null ? null : stats.mean(scale());
    }

    /**
     * The nearest block to each target colour, in target order. Each block is handed to the
     * first target that ranks it; a later target takes its best block not yet used, and gets
     * no entry if all of its candidates are taken.
     */
    public static List<PaletteEntry> closest(List<Oklch> targets) {
        // Before the last of n targets runs, at most n-1 blocks are taken. So n+1 candidates leave
        // it at least two untaken, provided the index fills the limit. For example, with 3 targets
        // and a limit of 4, the third target sees at most 2 taken.
        Query q = query().limit(targets.size() + 1); // one more candidate than there are targets
        List<PaletteEntry> out = new ArrayList<>();
        Set<String> used = new HashSet<>();
        for (Oklch target : targets) {
            for (BlockIndex.Match m : BlockIndex.get().closest(Target.of(Color.ofOklch(target)), q)) {
                // Blocks are marked used by block id, so two states of the same block are never
                // both handed out.
                if (used.add(m.entry().id())) { out.add(of(m.entry())); break; }
            }
        }
        return out;
    }

    /** A property's value as the text a block-state string carries, e.g. {@code top}. */
    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String valueName(class_2769<T> property, Comparable<?> value) {
        // The unchecked cast holds because callers pass a value read from this same property.
        return property.method_11901((T) value);
    }
}
