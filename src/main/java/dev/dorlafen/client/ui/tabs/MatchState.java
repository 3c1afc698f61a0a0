package dev.dorlafen.client.ui.tabs;

import dev.dorlafen.client.BiomeMode;
import dev.dorlafen.client.FaceChoice;
import dev.dorlafen.client.ModSettings;
import dev.dorlafen.client.index.BlockIndex;
import dev.dorlafen.client.index.Entry;
import dev.dorlafen.client.index.Query;
import dev.dorlafen.client.index.Target;
import dev.dorlafen.client.index.TintContext;
import dev.dorlafen.core.color.Color;
import dev.dorlafen.core.color.Face;
import dev.dorlafen.core.color.Metric;
import dev.dorlafen.core.color.Scale;
import dev.dorlafen.core.color.Viewing;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

/**
 * <strong>What is being matched, and the context it is matched in, for every screen that reads them.</strong>
 *
 * <p>The held colour, the picked entry, the filters and the recent colours are held here. The viewing, metric, biome
 * and filter settings belong to {@link dev.dorlafen.client.ModSettings}; {@link #follow()} notices when they
 * move.</p>
 *
 * <p>{@link #revision()} counts every change, so a screen can tell when what it shows is stale.</p>
 */
@Environment(value = EnvType.CLIENT)
public final class MatchState {

    /**
     * This class is a static holder only.
     */
    private MatchState() {}

    private static final Color START = Color.ofRgb(0x808080);

    /** The held colour; re-read from the picked entry while there is one. */
    private static Color colour = START;
    private static Entry entry;
    private static Face entryFace;
    /** The exact state that was picked, which need not be the entry's own state. Only set while an entry is. */
    private static class_2680 entryState;
    /**
     * With -1, the first follow treats the current index version as new.
     */
    private static int indexVersion = -1;
    /**
     * With an empty list, the first follow always counts the settings as moved.
     */
    private static List<Object> settingsSeen = List.of();
    private static TintContext entryTint;
    /**
     * This is kept after an entry is picked, so the last flat colour can still be offered.
     */
    private static Color lastFlat = null;

    /** The block filters; built from the settings on first use. */
    private static MatchFilters filters;

    private static final RecentColours RECENT = new RecentColours();

    /** Bumped on every change. */
    private static int revision;

    public static int revision() {
        return revision;
    }

    /** Marks a change: re-reads the colour from the picked entry, if any, and bumps the revision. */
    public static void changed() {
        if (entry != null) {
            // While an entry is picked, the colour follows its target, so a change of tint, face
            // or settings shows in it.
            colour = target().colour();
        }
        revision++;
    }

    /** The settings whose change makes a result stale. */
    private static List<Object> settings() {
        return List.of(
            ModSettings.defaultFace, ModSettings.metric, ModSettings.viewingDistance, ModSettings.shading,
            ModSettings.biomeMode, ModSettings.biome,
            ModSettings.resultCount, ModSettings.statesSeparately);
    }

    /**
     * Checks the settings, the filter settings and the block index, and marks a change if any of them moved.
     */
    public static void follow() {
        boolean stale = false;

        List<Object> now = settings();
        if (!now.equals(settingsSeen)) {
            settingsSeen = now;
            stale = true;
        }

        // On its first call this always returns true, because nothing has been seen yet.
        if (filters().followSettings()) stale = true;

        BlockIndex index = BlockIndex.get();
        if (index.version() != indexVersion) {
            indexVersion = index.version();
            // The index was rebuilt: results from the old one are stale, and the picked state is
            // looked up again.
            stale = true;
            Entry current = entry == null ? null : index.entryOf(entryState);
            if (current != null && current != entry) {
                entry = current;
            }
        }

        // changed() re-reads the colour through target(), which now uses the new entry.
        if (stale) changed();
    }

    public static Color colour() { return colour; }
    public static Entry entry() { return entry; }
    public static class_2680 entryState() { return entryState; }

    /** The properties of the picked state, or empty when no state is picked. */
    public static String entryProperties() {
        return entryState == null ? "" : Entry.properties(entryState);
    }

    public static Face entryFace() { return entryFace; }

    /** The last flat colour set through {@link #setColour(Color)}, or null if there was none. */
    public static Color lastFlat() {
        return lastFlat;
    }

    public static List<Integer> recent() {
        return RECENT.list();
    }

    public static void remember() {
        // A colour already in the list moves to the front instead of appearing twice.
        RECENT.push(colour.rgb());
    }

    public static MatchFilters filters() {
        // The filters are built lazily, so the settings are read on first use.
        if (filters == null) filters = MatchFilters.fromSettings();
        return filters;
    }

    /** Puts the filters back to what the settings give. */
    public static void resetFilters() {
        // This creates a new object, so a caller still holding the old MatchFilters does not see
        // the reset.
        filters = MatchFilters.fromSettings();
        changed();
    }

    // -------------------------------------------------------------------------------------------------------
    // Targets
    // -------------------------------------------------------------------------------------------------------

    /** Holds a flat colour and drops any picked entry. */
    public static void setColour(Color c) {
        // All entry fields are cleared together, so target() falls back to this colour and
        // entryState is never left set without an entry.
        colour = c;
        lastFlat = c;
        entry = null;
        entryFace = null;
        entryState = null;
        entryTint = null;
        changed();
    }

    /** Picks an entry at its own state. */
    public static void setEntry(Entry e, Face face, TintContext tint) {
        setEntry(e, e.state(), face, tint);
    }

    /**
     * Picks an entry at an explicit state. {@link Face#ANY} is replaced by the face the default face setting points
     * at.
     */
    public static void setEntry(Entry e, class_2680 state, Face face, TintContext tint) {
        entry = e;
        entryState = state;
        entryFace = face == Face.ANY ? firstFace() : face;
        // A null tint makes target() take the current tint each time it is asked.
        entryTint = tint;
        changed();
    }

    /**
     * What is being matched: the picked entry at its state, face and tint, or the flat colour when nothing is picked.
     * Without a tint of its own the entry takes the current one.
     */
    public static Target target() {
        return entry == null ? Target.of(colour)
            : Target.of(entry, entryState, entryFace,
            entryTint != null ? entryTint : tint());
    }

    private static Face firstFace() {
        return switch (ModSettings.defaultFace) {
            // The switch must name every FaceChoice, so a new choice will not compile until it is
            // mapped. SIDE picks NORTH as its face.
            case ANY, TOP -> Face.UP;
            case SIDE, NORTH -> Face.NORTH;
            case BOTTOM -> Face.DOWN;
            case SOUTH -> Face.SOUTH;
            case WEST -> Face.WEST;
            case EAST -> Face.EAST;
        };
    }

    // -------------------------------------------------------------------------------------------------------
    // Context
    // -------------------------------------------------------------------------------------------------------

    public static Metric metric() {
        // An unknown metric name falls back to OKLAB.
        try {
            return Metric.valueOf(ModSettings.metric);
        } catch (IllegalArgumentException ignored) {
            return Metric.OKLAB;
        }
    }

    /**
     * The scale for the set viewing distance and the current GUI scale; a distance of 192 or more counts as infinite.
     */
    public static Scale scale() {
        class_310 mc = class_310.method_1551();
        // For example, 191 stays finite, and 192 or more becomes infinite.
        double distance = ModSettings.viewingDistance >= ModSettings.VIEW_FAR ? Double.POSITIVE_INFINITY : ModSettings.viewingDistance;
        return Viewing.scaleFor(distance,
            mc.method_22683().method_4506(), mc.field_1690.method_41808().method_41753());
    }

    /** The chosen biome's tint, or the one where the player stands; none without a valid biome id or a player. */
    public static TintContext tint() {
        if (ModSettings.biomeMode == BiomeMode.CHOSEN) {
            class_2960 id = class_2960.method_12829(ModSettings.biome);
            return id == null ? TintContext.none()
                : TintContext.biome(class_5321.method_29179(class_7924.field_41236, id));
        }
        class_310 mc = class_310.method_1551();
        // Without a client or player, for example outside a world, there is no tint.
        return mc != null && mc.field_1724 != null
            ? TintContext.at(mc.field_1724.method_24515())
            : TintContext.none();
    }

    /** A query with the current context, the default face setting and the filters, returning up to {@code limit}. */
    public static Query query(int limit) {
        Query q = new Query()
            .scale(scale())
            .metric(metric())
            .shading(ModSettings.shading)
            .tint(tint())
            .limit(limit);
        // The face is set before the filters are applied, and apply() leaves faces alone.
        face(q, ModSettings.defaultFace);
        filters().apply(q);
        return q;
    }

    /**
     * Maps the face setting onto the query. {@code SIDE} sets any face but restricts {@code faces} to the four
     * sides; every other choice leaves {@code faces} empty.
     */
    static void face(Query q, FaceChoice choice) {
        // faces is cleared so a reused query does not keep an earlier SIDE restriction.
        q.faces.clear();
        q.face = switch (choice) {
            case ANY, SIDE -> Face.ANY;
            case TOP -> Face.UP;
            case BOTTOM -> Face.DOWN;
            case NORTH -> Face.NORTH;
            case SOUTH -> Face.SOUTH;
            case WEST -> Face.WEST;
            case EAST -> Face.EAST;
        };
        // SIDE leaves out UP and DOWN.
        if (choice == FaceChoice.SIDE) q.faces.addAll(List.of(Face.NORTH, Face.SOUTH, Face.WEST, Face.EAST));
    }
}
