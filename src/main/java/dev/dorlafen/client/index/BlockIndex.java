package dev.dorlafen.client.index;

import dev.dorlafen.client.ChromaCommand;
import dev.dorlafen.client.DorlaFenClient;
import dev.dorlafen.core.color.Color;
import dev.dorlafen.core.color.Distribution;
import dev.dorlafen.core.color.Face;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1747;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_2404;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_324;
import net.minecraft.class_3300;
import net.minecraft.class_4013;
import net.minecraft.class_634;
import net.minecraft.class_7225;
import net.minecraft.class_7701;
import net.minecraft.class_7706;
import net.minecraft.class_7923;
import net.minecraft.class_773;

/**
 * The index of block entries, built on a background thread and swapped in whole.
 */
@Environment(EnvType.CLIENT)
public final class BlockIndex {

    /**
     * The only instance; the constructor is private, and every caller reaches the index through
     * get().
     */
    private static final BlockIndex INSTANCE = new BlockIndex();

    /** The operator-only creative tab, which does not count as listing a block. */
    private static final class_2960 OPERATOR_TAB = class_2960.method_60656("op_blocks");

    public static BlockIndex get() {
        return INSTANCE;
    }

    /** One rebuild's output, kept whole so no screen can read a half-built one. */
    @Environment(EnvType.CLIENT)
    private record Built(
        List<List<Entry>> blocks,
        Map<class_2248, List<Entry>> byBlock,
        Map<class_2680, Entry> byState,
        Set<String> namespaces,
        Map<String, List<Entry>> materials
    ) {}

    /** The face of an entry that scored best, and its distance. */
    @Environment(EnvType.CLIENT)
    public record Match(Entry entry, Face face, double distance) {}

    /**
     * One thread, so builds run one at a time in the order asked; daemon, so a build in flight
     * never keeps the game from exiting.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "Chroma Studio index");
        thread.setDaemon(true);

        return thread;
    });

    /**
     * Numbers every requested build. A build whose number is no longer the latest stops without
     * publishing anything.
     */
    private final AtomicInteger asked = new AtomicInteger();

    /**
     * Volatile, so the client thread sees a build that the worker thread published.
     */
    private volatile Built built;
    private volatile int version;

    /** The build and the registries the creative tabs were last read against. */
    private Built listedBuild;
    /**
     * Compared by identity, so any new registry lookup object causes the tabs to be read again.
     */
    private class_7225.class_7874 listedFor;

    /** Lookup the creative tabs are read against, made once per set of registries. */
    private class_7225.class_7874 tabRegistries;

    private volatile float progress;
    private volatile boolean building;

    /** The mods passed to install; they pick the texture cache file. */
    private volatile List<String> mods = List.of();

    private BlockIndex() {}

    /**
     * Remembers the mods, registers {@code /chroma debug}, and returns a reload listener that
     * builds the index when there is none yet or the options ask for a rebuild on every reload.
     * What the previous build found keeps being served until the new one has finished.
     */
    public static class_4013 install(Collection<String> mods) {
        // Copied, so later changes to the caller's collection can't alter which cache file is
        // picked.
        INSTANCE.mods = List.copyOf(mods);
        ChromaCommand.SUBCOMMANDS.add(DebugCommand::attach);

        // Builds started by a reload may reuse the texture cache.
        return manager -> {
            // The first reload always builds; later reloads rebuild only when the options ask for
            // it.
            if (!INSTANCE.ready() || IndexOptions.current().rebuildOnReload()) {
                INSTANCE.start(true);
            }
        };
    }

    /** Bumps every time a build lands. */
    public int version() {
        return version;
    }

    /** Whether any build finished. Once true the index is always available. */
    public boolean ready() {
        return built != null;
    }

    public boolean building() {
        return building;
    }

    /** Progress of the rebuild in flight, or of the one that last finished. */
    public float progress() {
        return building ? progress : ready() ? 1f : 0f;
    }

    /** Rebuild with the current options. Existing results keep being served until the new one lands. */
    public void rebuild() {
        start(false);
    }

    private void start(boolean useCache) {
        // Take the number before queuing, so a task that is already queued sees that it has been
        // superseded.
        int number;
        // Set here rather than on the worker, so progress() reports 0 as soon as a rebuild is
        // asked for. Taken together with the flag under the lock, so a finishing build can't
        // clear the flag between the two.
        synchronized (this) {
            number = asked.incrementAndGet();
            building = true;
        }
        progress = 0f;

        worker.execute(() -> {
            try {
                // A queued build superseded before it starts is skipped entirely.
                if (number == asked.get()) build(number, useCache);
            } catch (Exception e) {
                DorlaFenClient.LOGGER.error("Couldn't build the block index", e);
            } finally {
                // Only the newest build clears the flag, so an older one finishing can't hide the
                // progress of the one that replaced it.
                synchronized (this) {
                    if (number == asked.get()) building = false;
                }
            }
        });
    }

    private void build(int number, boolean useCache) throws Exception {
        /** What the build needs from the client. */
        @Environment(EnvType.CLIENT)
        record Scene(class_773 models, class_324 colours, class_3300 resources, List<String> packs) {}

        long started = System.nanoTime();

        // The client objects are collected on the client thread, waiting at most a minute.
        class_310 mc = class_310.method_1551();
        IndexOptions options = IndexOptions.current();
        // If the wait times out or fails, the exception reaches the catch in start(), which logs
        // it, and the previous build keeps being served.
        Scene scene = mc.method_5385(() -> new Scene(
            mc.method_1554().method_4743(), mc.method_1505(),
            mc.method_1478(), List.copyOf(mc.method_1520().method_29210())
        )).get(1, TimeUnit.MINUTES);
        // The wait is taken out of the build time reported in the log below.
        long waited = System.nanoTime() - started;

        // The cache file depends on the packs, the mods and the options, so changing any of them
        // selects another file.
        Path cache = TextureCache.file(TextureCache.folder(options), scene.packs, mods, options);
        IndexBuilder builder = new IndexBuilder(scene.models, scene.colours, scene.resources,
                useCache ? TextureCache.load(cache) : new HashMap<>(), options);
        // Counted before indexing, so this is the number of textures that came from the cache.
        int cached = builder.frames.size();

        List<List<Entry>> blocks = new ArrayList<>();
        // Keyed by identity, so it only finds the exact state objects the builder stored.
        Map<class_2680, Entry> byState = new IdentityHashMap<>();
        // Skipped blocks still advance done. With 1000 blocks, the last value set is 999/1000 =
        // 0.999; progress() reports 1 only once building is cleared.
        int done = 0, total = class_7923.field_41175.method_10204(), entries = 0;

        for (class_2248 block : class_7923.field_41175) {
            // Abandoned mid-loop when a newer build is asked for. Nothing has been published yet,
            // so readers keep the old build.
            if (number != asked.get()) return;
            progress = done++ / (float) total;

            class_2680 defaultState = block.method_9564();
            // These blocks get no row at all, so they never appear in blocks, byBlock or the
            // namespaces.
            if (defaultState.method_26215()) continue;

            List<Entry> rows;
            try {
                // With no tab data yet, blocks are judged by whether they have an item; current()
                // corrects this from the creative tabs later.
                rows = builder.entries(block, technical(block, null), byState);
            } catch (RuntimeException e) {
                DorlaFenClient.LOGGER.warn("Left {} out of the block index", class_7923.field_41175.method_10221(block), e);
                continue;
            }

            blocks.add(rows);
            entries += rows.size();
        }

        // Checked again, because a newer request may have arrived during the last block.
        if (number != asked.get()) return;

        // Published before the cache is written, so screens don't wait on disk.
        adopt(blocks, byState);

        // Read the creative tabs on the client thread.
        mc.execute(this::current);
        // A build served entirely from the cache read no images and does not rewrite the file.
        if (builder.imagesRead > 0) TextureCache.save(cache, builder.frames);
        TextureCache.prune(cache);

        DorlaFenClient.LOGGER.info("Indexed {} blocks as {} entries in {} ms, after {} ms waiting for the client thread: {} textures, {} from the cache and {} images read in {} ms, statistics in {} ms",
            blocks.size(), entries, (System.nanoTime() - started - waited) / 1_000_000, waited / 1_000_000,
            builder.frames.size(), cached, builder.imagesRead, builder.readNanos / 1_000_000, builder.statsNanos / 1_000_000);
    }

    /**
     * Publish a build whole: the indexes are derived first so no screen can read a half-built
     * one, and the version moves last so a grid that sees it also sees the rest.
     */
    void adopt(List<List<Entry>> blocks, Map<class_2680, Entry> byState) {
        Map<class_2248, List<Entry>> byBlock = new IdentityHashMap<>();
        Set<String> namespaces = new TreeSet<>();
        Map<String, List<Entry>> materials = new HashMap<>();

        for (List<Entry> rows : blocks) {
            // Every row list must hold at least one entry, because getFirst throws on an empty
            // list.
            Entry first = rows.getFirst();
            byBlock.put(first.block(), rows);
            // Each id must contain ':'. Without one, indexOf gives -1 and substring throws.
            namespaces.add(first.id().substring(0, first.id().indexOf(':')));
            // Only the first state of each block joins its material set.
            materials.computeIfAbsent(MaterialSets.base(first.id()), key -> new ArrayList<>()).add(first);
        }

        Comparator<Entry> inSet = Comparator.comparingInt(entry -> MaterialSets.order(entry.id()));
        // Entries with the same set order are sorted by id, so the order is the same on every
        // build.
        for (List<Entry> set : materials.values()) set.sort(inSet.thenComparing(Entry::id));

        built = new Built(
            List.copyOf(blocks),
            byBlock,
            byState,
            Collections.unmodifiableSet(namespaces),
            materials
        );
        // Moved after built is written, so a reader that sees the new version also sees the new
        // build.
        version++;
    }

    /** Reads the creative tabs against the joined world's registries. */
    public void worldJoined() {
        current();
    }

    /**
     * The current build, after marking which blocks the creative tabs list whenever the
     * build or the registries changed since the tabs were last read.
     *
     * <p>The tabs are only read on the client thread; elsewhere the build is returned as it is.</p>
     */
    private Built current() {
        Built b = built;
        class_310 mc = class_310.method_1551();
        // Off the client thread, or with no client, the build comes back without its tab marking.
        if (b == null || mc == null || !mc.method_18854()) return b;

        class_634 connection = mc.method_1562();
        if (connection == null) return b;

        class_7225.class_7874 registries = connection.method_29091();
        // Both are compared by identity. The tabs are read again only when the build or the
        // registries object changes.
        if (listedBuild == b && listedFor == registries) return b;

        if (listedFor != registries) {
            // Rebuilt only when the registries change. A new build with the same registries reuses
            // the existing lookup.
            tabRegistries = class_7225.class_7874.method_46761(registries.method_55282()
                .map(registries::method_46762));
        }

        // Recorded before reading, so a failed read is not retried on every call; entries then
        // keep the item-based flags the builder gave them.
        listedBuild = b;
        listedFor = registries;

        try {
            long started = System.nanoTime();
            Set<class_2248> listed = listedBlocks(tabRegistries);

            for (List<Entry> rows : b.blocks) {
                // Every state of a block gets the flag, not just the first one.
                for (Entry entry : rows) entry.technical(technical(entry.block(), listed));
            }

            DorlaFenClient.LOGGER.info("Read the creative tabs in {} ms: {} blocks are listed",
                (System.nanoTime() - started) / 1_000_000, listed.size());
        } catch (RuntimeException e) {
            DorlaFenClient.LOGGER.warn("Couldn't read the creative tabs, so every block with an item counts as listed", e);
        }

        return b;
    }

    /**
     * Whether a block counts as technical. Fluids never do; other blocks do when no creative
     * tab lists them or, without tab data, when they have no item.
     */
    private static boolean technical(class_2248 block, Set<class_2248> listed) {
        if (block instanceof class_2404) return false;

        return listed == null
            ? !class_1792.field_8003.containsKey(block)
            : !listed.contains(block);
    }

    /** The blocks whose items the creative tabs list, leaving out the operator-only tab. */
    private static Set<class_2248> listedBlocks(class_7225.class_7874 registries) {
        class_7706.method_47330(class_7701.field_40180.method_45383(), true, registries);

        Set<class_2248> listed = new HashSet<>();
        for (class_1761 tab : class_7706.method_47341()) {
            // Only tabs of this one kind are counted, and the operator tab is left out by its
            // registry id.
            if (tab.method_47312() != class_1761.class_7916.field_41052
                || OPERATOR_TAB.equals(class_7923.field_44687.method_10221(tab))) continue;

            for (class_1799 stack : tab.method_47313()) {
                // Only block items add a block; other stacks in a tab count for nothing.
                if (stack.method_7909() instanceof class_1747 item) listed.add(item.method_7711());
            }
        }

        return listed;
    }

    /** Everything worth showing, under the current options. */
    public List<Entry> entries() {
        Built b = current();
        if (b == null) return List.of();

        IndexOptions options = IndexOptions.current();
        List<Entry> out = new ArrayList<>();

        for (List<Entry> rows : b.blocks) {
            // Whether a block is technical is read from its first entry, and that entry's flag
            // decides for all its states.
            if (rows.getFirst().technical() && !options.technical()) continue;
            if (options.statesSeparately()) out.addAll(rows);
            else out.add(rows.getFirst());
        }

        return out;
    }

    /** States of one block. Empty until it has been indexed. */
    public List<Entry> statesOf(class_2248 block) {
        Built b = current();
        return b == null ? List.of() : b.byBlock.getOrDefault(block, List.of());
    }

    /**
     * Entries ranked by how close their best scoring face comes to the target, one per block
     * unless states are listed separately, and at most the query's limit of them.
     *
     * <p>Distances are cached per sampled face, so entries sharing one are scored once.</p>
     */
    public List<Match> closest(Target target, Query q) {
        Built b = current();
        if (b == null) return List.of();

        // Keyed by identity, so only entries that share the very same Sampled object share scores.
        Map<Sampled, double[]> scores = new IdentityHashMap<>();
        Distribution wanted = target.distribution(q.scale);
        List<Match> matches = new ArrayList<>();

        for (List<Entry> rows : b.blocks) {
            Match best = null;

            for (Entry entry : rows) {
                if (!q.keeps(entry)) continue;

                Match match = match(entry, wanted, q, scores);
                if (match == null) continue;

                if (q.statesSeparately) {
                    matches.add(match);
                    continue;
                }

                // Strict comparison, so when distances tie the earlier state is kept.
                if (best == null || match.distance < best.distance) best = match;
            }

            if (best != null) matches.add(best);
        }

        // Ties are broken by id and then properties, so equal distances always come back in the
        // same order.
        matches.sort(Comparator.comparingDouble(Match::distance)
            .thenComparing(match -> match.entry.id())
            .thenComparing(match -> match.entry.properties()));

        // A negative limit gives an empty list. When the limit is not exceeded, the mutable
        // working list itself is returned.
        return matches.size() > q.limit ? List.copyOf(matches.subList(0, Math.max(0, q.limit))) : matches;
    }

    /** Entries whose given face passes the query's filters, at most one per block. */
    public List<Entry> passing(Query q, Face face) {
        Built b = current();
        if (b == null) return List.of();

        List<Entry> out = new ArrayList<>();
        for (List<Entry> rows : b.blocks) {
            // When states are not listed separately, only a block's first state is tested.
            for (Entry entry : q.statesSeparately ? rows : rows.subList(0, 1)) {
                if (q.keeps(entry) && q.keeps(entry.sampled(face, q.tint))) {
                    out.add(entry);
                    // At most one entry per block.
                    break;
                }
            }
        }
        return out;
    }

    /** The face of an entry closest to the target, only those the query scores and keeps counting. */
    private static Match match(Entry entry, Distribution wanted, Query q, Map<Sampled, double[]> scores) {
        Match best = null;

        for (Face face : Entry.BY_PREFERENCE) {
            if (!q.scores(face)) continue;
            Sampled sampled = entry.sampled(face, q.tint);

            if (!q.keeps(sampled)) continue;

            // NaN marks a slot that has not been scored. Slots are indexed by face ordinal, so
            // every scored face needs an ordinal below SIDES.length.
            double[] byFace = scores.computeIfAbsent(sampled, key -> {
                double[] fresh = new double[Entry.SIDES.length];
                Arrays.fill(fresh, Double.NaN);

                return fresh;
            });

            // Without shading every face shares one score slot.
            int slot = q.shading ? face.ordinal() : 0;
            if (Double.isNaN(byFace[slot])) {
                byFace[slot] = wanted.emd(sampled.distribution(q.scale, q.shading ? face : null), q.metric);
            }

            // Strict comparison, so among equal distances the face earlier in BY_PREFERENCE wins.
            if (best == null || byFace[slot] < best.distance) best = new Match(entry, face, byFace[slot]);
        }

        return best;
    }

    /** Every namespace with at least one indexed entry, in alphabetical order. */
    public Set<String> namespaces() {
        Built b = current();
        return b == null ? Set.of() : b.namespaces;
    }

    /**
     * The entries sharing this entry's material base, in material set order, technical ones
     * only when the options show them.
     */
    public List<Entry> materialSet(Entry entry) {
        Built b = current();
        if (b == null) return List.of();

        boolean technical = IndexOptions.current().technical();
        return b.materials.getOrDefault(MaterialSets.base(entry.id()), List.of()).stream()
            .filter(match -> technical || !match.technical())
            .toList();
    }

    /** The name of the entry's material set, or the entry's own name when the set has none. */
    public String materialName(Entry entry) {
        String name = MaterialSets.name(entry.id());
        // An empty set name means the entry has no set, so its own name is used instead.
        return name.isEmpty() ? entry.name().getString() : name;
    }

    /** The entry a block state rendered as, if it has been indexed. */
    public Entry entryOf(class_2680 state) {
        Built b = current();
        if (b == null) return null;

        Entry entry = b.byState.get(state);
        // A waterlogged state falls back to its dry one.
        if (entry == null && state.method_28500(class_2741.field_12508).orElse(false)) {
            entry = b.byState.get(state.method_11657(class_2741.field_12508, false));
        }

        if (entry != null) return entry;

        // A state that was not indexed falls back to the first entry of its block.
        List<Entry> rows = b.byBlock.get(state.method_26204());
        return rows == null ? null : rows.getFirst();
    }

    /**
     * The colour a block state renders with, honouring the tint it has in this spot; for any
     * face, the mean of its sides.
     *
     * <p>Empty when nothing indexed it.</p>
     */
    public Optional<Color> colourOf(class_2680 state, Face face, TintContext tint) {
        Entry entry = entryOf(state);
        if (entry == null) return Optional.empty();

        if (face != Face.ANY) return Optional.of(entry.mean(face, state, tint));

        List<Color> means = new ArrayList<>();
        for (Face side : Entry.SIDES) means.add(entry.mean(side, state, tint));

        // Every side has weight 1, so the result is a plain mean of the sides; four sides each get
        // a quarter.
        return Optional.of(Distribution.of(means, Collections.nCopies(means.size(), 1.0)).mean());
    }
}
