package dev.dorlafen.client.ui.tabs;

import dev.dorlafen.client.ModSettings;
import dev.dorlafen.client.index.BlockIndex;
import dev.dorlafen.client.index.Entry;
import dev.dorlafen.client.index.Kind;
import dev.dorlafen.client.index.Query;
import dev.dorlafen.client.index.TintContext;
import dev.dorlafen.core.color.Badge;
import dev.dorlafen.core.color.Face;
import dev.dorlafen.core.color.Oklch;
import dev.dorlafen.core.color.Scale;
import dev.dorlafen.core.color.Tone;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * The filters a block search applies.
 *
 * <p>It carries no widget: it holds the values, applies itself to a {@link Query}, counts how many terms are set, and
 * can be compared as one value through {@link #state()}.</p>
 */
@Environment(value = EnvType.CLIENT)
public final class MatchFilters {

    /** Lightness moved above or below the anchor when aiming darker/lighter. */
    static final double LIGHTNESS_ROOM = 0.1;

    /** The chroma floor of the accent preset. */
    static final double ACCENT_CHROMA = 0.1;

    // `null` means any kind.
    public Kind kind;

    /**
     * The three shape toggles follow their settings and are counted only by besidesKind().
     */
    public boolean fullCube;
    public boolean solid;
    public boolean opaque;
    public boolean sameTexture;
    public Query.Tri tinted = Query.Tri.ANY;
    public Query.Tri creativeOnly = Query.Tri.ANY;
    public Query.Tri lightSource = Query.Tri.ANY;
    /**
     * This follows its setting, and extras() counts it only while it differs from that setting.
     */
    public boolean technical;
    public boolean blockEntityRendered;

    // Per-namespace include or exclude; ANY entries have no effect.
    public final Map<String, Query.Tri> namespaces = new TreeMap<>();

    // `null` means any tone.
    public Tone tone;

    /**
     * Both bounds stay within 0..1, and the presets clamp to that range.
     */
    public double lightnessMin = 0, lightnessMax = 1;

    // A ceiling of 0.4 or more means no ceiling at all.
    public double chromaMin = 0, chromaMax = 0.4;

    public final Set<Badge> badges = EnumSet.noneOf(Badge.class);

    /** The settings as last followed; empty until the first follow. */
    private List<Boolean> seen = List.of();

    public static MatchFilters fromSettings() {
        MatchFilters f = new MatchFilters();
        f.followSettings();
        return f;
    }

    /**
     * Follows the filter settings the player owns.
     *
     * <p>Each filter is read back from its setting only where that setting changed since the last call, so a filter
     * changed here stays as it is until its setting moves. Returns whether anything changed.</p>
     */
    public boolean followSettings() {
        List<Boolean> now = List.of(ModSettings.filterFullCube, ModSettings.filterSolid,
            ModSettings.filterOpaque, ModSettings.filterSurvival, ModSettings.technicalBlocks);
        // When no setting moved, filters changed by hand are left alone.
        if (now.equals(seen)) {
            return false;
        }
        boolean first = seen.isEmpty();
        if (first || now.get(0) != seen.get(0)) fullCube = now.get(0);
        if (first || now.get(1) != seen.get(1)) solid = now.get(1);
        if (first || now.get(2) != seen.get(2)) opaque = now.get(2);
        // With the survival setting on, creative-only blocks are excluded. With it off, this is
        // ANY rather than ONLY.
        if (first || now.get(3) != seen.get(3)) creativeOnly = now.get(3) ? Query.Tri.EXCLUDE : Query.Tri.ANY;
        if (first || now.get(4) != seen.get(4)) technical = now.get(4);
        seen = now;
        return true;
    }

    /**
     * Applies a named preset: {@code darker}, {@code lighter}, {@code accent} or {@code grainy}.
     *
     * <p>{@code darker} and {@code lighter} bound the lightness just past the anchor colour, or at the middle without
     * one; the chroma range is left as it is. Unknown or null tokens do nothing.</p>
     */
    public void preset(String token, Oklch around) {
        if (token == null) { return; }
        switch (token) {
            case "darker" -> {
                lightnessMin = 0;
                // For example, an anchor at L 0.62 gives 0..0.72, and an anchor at 0.95 is capped
                // at 1.
                lightnessMax = around == null ? 0.5 : Math.min(1, around.l() + LIGHTNESS_ROOM);
            }
            case "lighter" -> {
                // For example, an anchor at L 0.62 gives 0.52..1, and an anchor at 0.05 is floored
                // at 0.
                lightnessMin = around == null ? 0.5 : Math.max(0, around.l() - LIGHTNESS_ROOM);
                lightnessMax = 1;
            }
            case "accent" -> {
                chromaMin = ACCENT_CHROMA;
                // A ceiling of 0.4 means no ceiling, so accent sets only a floor.
                chromaMax = 0.4;
            }
            case "grainy" -> {
                // This replaces any badges already chosen rather than adding to them.
                badges.clear();
                badges.add(Badge.GRAINY);
            }
            default -> { }
        }
    }

    /** Applies the filters over a query. Faces, scale, metric and tint are left to the context. */
    public void apply(Query q) {
        // Each collection is cleared before it is filled, so a reused query keeps nothing from an
        // earlier apply.
        q.kinds.clear();
        if (kind != null) q.kinds.add(kind);

        q.fullCube = fullCube;
        q.solid = solid;
        q.opaque = opaque;
        q.sameTexture = sameTexture;
        q.tinted = tinted;
        q.creativeOnly = creativeOnly;
        q.lightSource = lightSource;
        q.technical = technical;
        q.blockEntityRendered = blockEntityRendered;

        q.namespaces.clear();
        q.namespacesExcluded.clear();
        // ANY entries go into neither set.
        namespaces.forEach((namespace, how) -> {
            if (how == Query.Tri.ONLY) q.namespaces.add(namespace);
            else if (how == Query.Tri.EXCLUDE) q.namespacesExcluded.add(namespace);
        });

        q.tone = tone;
        q.lightnessMin = lightnessMin;
        q.lightnessMax = lightnessMax;
        q.chromaMin = chromaMin;
        // The top of the range means no upper limit.
        q.chromaMax = chromaMax >= 0.4 ? Double.POSITIVE_INFINITY : chromaMax;

        q.badges.clear();
        q.badges.addAll(badges);
    }

    /** The entries passing the filters on the given face that draw a model or a block entity. */
    public List<Entry> candidates(BlockIndex index, Face face, Scale scale, TintContext tint) {
        // Only scale and tint are set here, so metric, limit and face stay at the query's own
        // defaults.
        Query q = new Query().scale(scale).tint(tint);
        apply(q);

        // Entries that pass but draw neither a model nor a block entity are dropped.
        return index.passing(q, face).stream()
            .filter(e -> e.modelDraws() || e.blockEntityRendered())
            .toList();
    }

    /** Everything that could move the candidate set, as one value. */
    public List<Object> state() {
        // String.valueOf turns a null kind or tone into "null", because List.of rejects null
        // elements. The copies freeze the map and set, so later edits cannot change a state
        // already taken.
        return List.of(
            String.valueOf(kind),
            fullCube, solid, opaque,
            sameTexture, tinted, creativeOnly, lightSource, technical, blockEntityRendered,
            Map.copyOf(namespaces),
            String.valueOf(tone),
            lightnessMin, lightnessMax,
            chromaMin, chromaMax,
            Set.copyOf(badges));
    }

    /**
     * How many terms are set away from their defaults, not counting the kind and the three shape toggles. The
     * technical filter counts when it differs from its setting; each namespace that is not ANY counts once.
     */
    public int extras() {
        int n = 0;
        if (sameTexture) n++;
        if (tinted != Query.Tri.ANY) n++;
        if (creativeOnly != Query.Tri.ANY) n++;
        if (lightSource != Query.Tri.ANY) n++;
        // This compares against the live setting, so moving the setting alone can change the
        // count.
        if (technical != ModSettings.technicalBlocks) n++;
        if (blockEntityRendered) n++;
        if (tone != null) n++;
        if (lightnessMin > 0 || lightnessMax < 1) n++;
        // This follows the same rule that 0.4 is no ceiling.
        if (chromaMin > 0 || chromaMax < 0.4) n++;
        if (!badges.isEmpty()) n++;
        // Each namespace counts on its own, so two excluded and one only add 3.
        n += (int) namespaces.values().stream().filter(t -> t != Query.Tri.ANY).count();
        return n;
    }

    /** How many terms are set besides the kind: {@link #extras()} plus each shape toggle that is on. */
    public int besidesKind() {
        return extras() + (fullCube ? 1 : 0) + (solid ? 1 : 0) + (opaque ? 1 : 0);
    }
}
