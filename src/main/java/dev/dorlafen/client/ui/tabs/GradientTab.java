package dev.dorlafen.client.ui.tabs;

import dev.dorlafen.client.ARGB;
import dev.dorlafen.client.DorlaFenClient;
import dev.dorlafen.client.ModSettings;
import dev.dorlafen.client.PaletteSink;
import dev.dorlafen.client.action.HotbarFill;
import dev.dorlafen.client.action.PaletteBlocks;
import dev.dorlafen.client.index.BlockIndex;
import dev.dorlafen.client.index.Entry;
import dev.dorlafen.client.index.Kind;
import dev.dorlafen.client.input.CharacterEvent;
import dev.dorlafen.client.input.KeyEvent;
import dev.dorlafen.client.input.MouseButtonEvent;
import dev.dorlafen.client.ui.Bounds;
import dev.dorlafen.client.ui.DeferredTooltips;
import dev.dorlafen.client.ui.Handoff;
import dev.dorlafen.client.ui.Theme;
import dev.dorlafen.client.ui.Widgets;
import dev.dorlafen.core.color.Color;
import dev.dorlafen.core.color.Distribution;
import dev.dorlafen.core.color.Metric;
import dev.dorlafen.core.color.Oklch;
import dev.dorlafen.core.color.Scale;
import dev.dorlafen.core.color.TextureStats;
import dev.dorlafen.core.export.Layout;
import dev.dorlafen.core.palette.Easing;
import dev.dorlafen.core.palette.Gradient;
import dev.dorlafen.core.palette.HueArc;
import dev.dorlafen.core.palette.Palette;
import dev.dorlafen.core.palette.PaletteEntry;
import dev.dorlafen.core.palette.Ramp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_5244;
import net.minecraft.class_7919;

/**
 * A gradient through OKLCH between 2 and 8 colour stops, matched to blocks.
 * Shows the colours wanted and the blocks that fit them.
 *
 * <p>
 * Editing the stops stays instant (ramping is arithmetic), while the matching
 * runs on a background thread.
 */
@Environment(EnvType.CLIENT)
public final class GradientTab extends PanelTab {

	/**
	 * Most stops a gradient can have
	 */
	private static final int MAX_STOPS = 8;

	private static final int CHIP = 18;
	/**
	 * Narrowest a step cell gets
	 */
	private static final int CELL_MIN = 18;
	/**
	 * Widest a step cell gets
	 */
	private static final int CELL_MAX = 40;

	/**
	 * The target swatch: the OKLCH colour the ramp wants that step to be.
	 */
	private static final int IDEAL_H = 10;
	/**
	 * The block's mean colour bar, under its icon
	 */
	private static final int BLOCK_H = 7;
	/**
	 * Row height per grid cell
	 */
	private static final int CELL_H = IDEAL_H + 16 + BLOCK_H + 4;

	/**
	 * How close is close enough, in OKLab units.
	 */
	private static final double GOOD_UP_TO = 0.02;
	private static final double FAIR_UP_TO = 0.06;

	private static final String ALL_KINDS = "all";
	private static final int SWAP_OPTIONS = 20;
	private static final int SWAP_LINES = 6;
	private static final int SWAP_LINES_MIN = 2;
	/**
	 * A swap row's height
	 */
	private static final int SWAP_ROW = 18;
	/**
	 * How wide the swap list is drawn
	 */
	private static final int SWAP_W = 200;
	/**
	 * The undo glyph's corner box
	 */
	private static final int BACK = 9;
	/**
	 * The undo arrow, seven columns by seven rows
	 */
	private static final String[] UNDO = {"..#....", ".##....", "######.", ".##...#", "..#...#", "......#",
			"..####."};

	/**
	 * Holds Colors and Entries. Static, so the ramp survives the tab being rebuilt; addStop and
	 * the remove paths keep it between 2 and MAX_STOPS.
	 */
	private static final List<Object> STOPS = new ArrayList<>(List.of(Color.fromHex("#1F2A44"),
			Color.fromHex("#E9D8A6")));
	private static int selectedStop = 0;
	/**
	 * Read from the settings once, when the class loads.
	 */
	private static int steps = ModSettings.gradientSteps;
	private static Easing easing = named(Easing.class, ModSettings.easing, Easing.SMOOTH);
	private static HueArc arc = named(HueArc.class, ModSettings.hueArc, HueArc.SHORTEST);
	private static boolean spread = ModSettings.spreadMatching;

	/**
	 * The hex box persists across rebuilds.
	 */
	private static String hex = "";

	private List<Step> result = List.of();

	/**
	 * Every candidate the solve drew on, so a replacement can be priced without
	 * another round of worker-thread work.
	 */
	private List<Gradient.Candidate> pool = List.of();
	private Map<String, Entry> poolById = Map.of();
	private Metric poolMetric = Metric.OKLAB;
	private int swapStep = -1;
	private List<Option> swapOptions = List.of();
	private Bounds swapBox;
	private Widgets.ScrollList swapRows;
	private double meanDeltaE;
	private class_2561 problem;

	/** A solve is in flight. */
	private boolean solving;
	private Object solvedBuild;
	private String solvedFor = "";

	/**
	 * The stops row's rectangle, refreshed in layout().
	 */
	private Bounds stopsArea;

	/**
	 * The swatch grid's rectangle, refreshed in layout().
	 */
	private Bounds stripArea;

	/**
	 * The stop a drag started on, and the gap under the cursor.
	 */
	private int pressedStop = -1;
	private double pressedX;
	private boolean draggingStop;
	private int dropGap;
	private int badgeY;
	private boolean filtersOpen;
	private final Widgets filterWidgets = new Widgets();
	private Bounds filtersFor;
	private MatchFilters filtersBuilt;
	private List<Object> filtersSeen = List.of();

	/**
	 * User overrides: step index to the block pinned there. Cleared whenever the
	 * ramp, its settings or the index change.
	 */
	private static final Map<Integer, Entry> PINS = new HashMap<>();
	private static Object pinsFor, pinsBuild;

	/**
	 * Keeps solving off the game's thread, one solve at a time.
	 */
	private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(task -> {
		Thread t = new Thread(task, "Chroma Studio gradient");
		t.setDaemon(true);
		return t;
	});
	private static final AtomicInteger ASKED = new AtomicInteger();

	/**
	 * One solved step: the wanted colour, the block chosen, the block's mean
	 * colour, how far apart they are, and whether the block was pinned.
	 */
	@Environment(EnvType.CLIENT)
	private record Step(Color ideal, Entry entry, Color mean, double deltaE, boolean pinned) {
	}

	/**
	 * A replacement, priced at what choosing it would cost in THIS gradient.
	 */
	@Environment(EnvType.CLIENT)
	private record Option(Entry entry, double deltaE) {
	}

	public GradientTab() {
		super("gradient");
	}

	private static class_2561 tr(String key, Object... args) {
		return class_2561.method_43469(key, args);
	}

	/**
	 * An unknown saved name falls back instead of throwing.
	 */
	private static <E extends Enum<E>> E named(Class<E> type, String name, E fallback) {
		try {
			return Enum.valueOf(type, name);
		} catch (IllegalArgumentException ignored) {
			return fallback;
		}
	}

	private static class_2561 option(Enum<?> value) {
		return tr("option.dorlafen." + value.getClass().getSimpleName().toLowerCase(Locale.ROOT) + "."
				+ value.name().toLowerCase(Locale.ROOT));
	}

	private static class_2561 kindName(String name) {
		return tr("kind.dorlafen." + name.toLowerCase(Locale.ROOT));
	}

	private static Color colourOf(Object stop) {
		// An Entry stop stands for its texture's mean colour under the current scale; any other
		// stop must be a Color.
		return stop instanceof Entry e ? PaletteBlocks.stats(e).mean(PaletteBlocks.scale()) : (Color) stop;
	}

	@Override
	protected void layout(Bounds b) {
		MatchState.follow();
		// Read before the handoff is cleared, so a seeded stop forces a solve at the end of
		// layout(). Each seed is consumed only once.
		boolean seeded = Handoff.gradientSeed instanceof Entry;
		if (Handoff.gradientSeed instanceof Entry seed) {
			addStop(seed);
		}
		Handoff.gradientSeed = null;
		// Keep the selection in range
		selectedStop = Math.clamp(selectedStop, 0, STOPS.size() - 1);

		int x = b.x() + PAD;
		int y = b.y() + PAD;
		stopsArea = new Bounds(x, y, CHIP * MAX_STOPS + MAX_STOPS, 16);
		x += stopsArea.w() + GAP;
		IconButton remove = widgets.add(new IconButton(x, y, 14, 16, IconButton.Glyph.REMOVE,
				tr("gradient.dorlafen.stop.remove"), () -> {
					STOPS.remove(selectedStop);
					changed();
				}));
		// Removal is refused below two stops, since a gradient needs both ends.
		if (STOPS.size() <= 2) {
			Widgets.disable(remove, tr("gradient.dorlafen.stop.two_needed"));
		}
		x += 16;

		// Add by hex, or grab whatever's in your hand, so the ramp can step between
		// stuff you already have.
		class_2561 add = tr("gradient.dorlafen.stop.add");
		class_2561 inHand = tr("gradient.dorlafen.stop.in_hand");
		int addW = Widgets.buttonWidth(add);
		int handW = Widgets.buttonWidth(inHand);
		class_342 field = widgets.search(x, y,
				Math.max(48, Math.min(70, b.right() - PAD - x - addW - handW - 4)),
				tr("gradient.dorlafen.stop.hex"), s -> hex = s);
		field.method_1880(7);
		field.method_1852(hex);
		field.method_47400(class_7919.method_47407(tr("gradient.dorlafen.stop.hex.tip")));
		x += field.method_25368() + GAP;
		class_2561 full = STOPS.size() >= MAX_STOPS ? tr("gradient.dorlafen.stop.full", MAX_STOPS) : null;

		class_4185 addButton = widgets.button(x, y, add, () -> {
			try {
				addStop(Color.fromHex(hex.strip()));
				changed();
			} catch (IllegalArgumentException ignored) {
				say(tr("palettes.dorlafen.generate.bad_hex"), Theme.BAD);
			}
		});
		if (full != null) {
			Widgets.disable(addButton, full);
		} else {
			addButton.method_47400(class_7919.method_47407(tr("gradient.dorlafen.stop.add.tip")));
		}
		x += addW + GAP;
		// Read at layout time only to set the button's state. The click reads the hand again, and
		// addStop drops a null.
		Entry held = inHand();
		class_4185 handButton = widgets.button(x, y, inHand, () -> {
			addStop(inHand());
			changed();
		});
		if (full != null) {
			Widgets.disable(handButton, full);
		} else if (held == null) {
			Widgets.disable(handButton, tr("palettes.dorlafen.generate.in_hand.none"));
		} else {
			handButton.method_47400(class_7919.method_47407(tr("gradient.dorlafen.stop.in_hand.tip")));
		}

		x = b.x() + PAD;
		y += 18;
		class_2561 stepsLabel = tr("gradient.dorlafen.steps");
		widgets.label(x, y + 4, stepsLabel, Theme.DIM);
		x += Widgets.tw(stepsLabel) + 4;
		widgets.spin(x, y, 38, steps, 1.0, ModSettings.min("gradientSteps"), ModSettings.max("gradientSteps"), true,
				v -> {
					// The spinner reports doubles, so an unchanged whole value is ignored to avoid
					// a needless re-solve.
					if ((int) v == steps) {
						return;
					}
					steps = (int) v;
					solve();
				}).method_47400(class_7919.method_47407(tr("gradient.dorlafen.steps.tip")));
		x += 40;

		int w = widest(List.of(Easing.values()).stream().map(GradientTab::option).toList());
		widgets.cycler(x, y, w, null, List.of(Easing.values()), easing, GradientTab::option, v -> {
			easing = v;
			solve();
		}, tr("gradient.dorlafen.easing.tip"));
		x += w + GAP;
		w = widest(List.of(HueArc.values()).stream().map(GradientTab::option).toList());
		widgets.cycler(x, y, w, null, List.of(HueArc.values()), arc, GradientTab::option, v -> {
			arc = v;
			solve();
		}, tr("gradient.dorlafen.arc.tip"));
		x += w + GAP;

		class_2561 spreadLabel = tr("gradient.dorlafen.spread");
		w = Widgets.tw(spreadLabel) + Widgets.tw(": ")
				+ Math.max(Widgets.tw(class_5244.field_24332), Widgets.tw(class_5244.field_24333)) + 10;
		widgets.toggle(x, y, w, spreadLabel, spread, v -> {
			spread = v;
			solve();
		}, tr("gradient.dorlafen.spread.tip"));
		x += w + GAP;

		var filters = MatchState.filters();
		int others = filters.besidesKind();
		class_2561 more = others == 0 ? tr("match.dorlafen.filter.more")
				: tr("gradient.dorlafen.filters.more", others);
		class_2561 counted = tr(
				others == 0 ? "gradient.dorlafen.filters.none"
						: others == 1 ? "gradient.dorlafen.filters.one" : "gradient.dorlafen.filters.many",
				others);
		// The kind cycler takes what's left of the row, up to where the filters
		// chip starts.
		int moreW = Chip.width(tr("gradient.dorlafen.filters.more", 88));
		List<String> kinds = new ArrayList<>(List.of(ALL_KINDS));
		for (Kind k : Kind.values()) {
			kinds.add(k.name());
		}
		w = Math.min(widest(kinds.stream().map(GradientTab::kindName).toList()), b.right() - PAD - x - GAP - moreW);
		widgets.cycler(x, y, w, null, kinds, filters.kind == null ? ALL_KINDS : filters.kind.name(),
				GradientTab::kindName, v -> {
					filters.kind = v.equals(ALL_KINDS) ? null : Kind.valueOf(v);
					MatchState.changed();
					solve();
				}, tr("match.dorlafen.filter.kind.tip"));
		x += w + GAP;
		widgets.add(new Chip(x, y, more, () -> filtersOpen || filters.besidesKind() > 0, () -> {
			filtersOpen = !filtersOpen;
			swapStep = -1;
			rebuild();
		})).method_47400(class_7919.method_47407(tr("gradient.dorlafen.filters.tip", counted)));

		int actionsY = b.bottom() - PAD - 16;
		// The actions are disabled with the same reason the strip shows: either the problem, or
		// that work is still in progress.
		class_2561 none = result.isEmpty() ? problem != null ? problem : tr("gradient.dorlafen.working") : null;
		x = b.x() + PAD;
		x = action(x, actionsY, "hotbar", () -> open(new PaletteDialogs.Hotbar(entries())),
				none != null ? none : HotbarFill.unavailable().orElse(null));
		x = action(x, actionsY, "copy", () -> {
			class_310.method_1551().field_1774.method_1455(
					entries().stream().map(PaletteEntry::idWithProperties).collect(Collectors.joining("\n")));
			say(tr("gradient.dorlafen.copied", result.size()), Theme.GOOD);
		}, none);
		x = action(x, actionsY, "export", () -> open(new PaletteDialogs.Export(asPalette(), Layout.STRIP, System.nanoTime())),
				none);
		x = action(x, actionsY, "save", () -> {
			Palette palette = asPalette();
			PaletteSink sink = PaletteSink.current();
			if (sink != null && sink.createPalette(palette.name, palette.entries)) {
				say(tr("gradient.dorlafen.saved", palette.name), Theme.GOOD);
			} else {
				say(tr("capture.dorlafen.failed"), Theme.BAD);
			}
		}, none);
		// Reverse the ramp.
		action(x, actionsY, "swap", () -> {
			Collections.reverse(STOPS);
			// Keeps the same stop selected after the reverse. Example: with 3 stops, index 0
			// becomes 2.
			selectedStop = STOPS.size() - 1 - selectedStop;
			changed();
		}, null);

		// The strip fills the room between the controls and the badge line
		badgeY = actionsY - 2 - 10;
		int top = y + 18 + 2;
		// The strip takes the height between the controls row and the badge line, which sits 12px
		// above the actions.
		stripArea = new Bounds(b.x() + PAD, top, b.w() - 2 * PAD, badgeY - 2 - top);

		Bounds body = filtersBody();
		// The filter controls are rebuilt only when the panel's size, the filters object or their
		// state has changed.
		if (filtersOpen && (!body.equals(filtersFor) || filtersBuilt != filters || !filters.state().equals(filtersSeen))) {
			buildFilters();
		}
		if (!filtersOpen) {
			filtersFor = null;
		}
		if (swapStep >= 0) {
			placeSwap();
		}

		// Also solves on first show, when there is no result, no problem and nothing in flight.
		if (seeded || stale() || (result.isEmpty() && problem == null && !solving)) {
			solve();
		}
	}

	/**
	 * The filters panel covers the strip and the badge line.
	 */
	private Bounds filtersArea() {
		// Reaches down to the bottom of the badge line (badgeY + 10).
		return new Bounds(stripArea.x(), stripArea.y(), stripArea.w(), badgeY + 10 - stripArea.y());
	}

	private Bounds filtersBody() {
		Bounds area = filtersArea();
		// Below a 13px title bar, inset 1px inside the border.
		return new Bounds(area.x() + 1, area.y() + 13, area.w() - 2, area.h() - 13 - 1);
	}

	private Bounds filtersClose() {
		Bounds area = filtersArea();
		return new Bounds(area.right() - 13 - 1, area.y() + 1, 13, 12);
	}

	private void buildFilters() {
		filtersFor = filtersBody();
		filtersBuilt = MatchState.filters();
		filtersSeen = filtersBuilt.state();
		filterWidgets.clear();
		FilterControls.build(filterWidgets, filtersFor, true, () -> {
			filtersFor = null;
			rebuild();
		});
	}

	/**
	 * Identifies the index's current build by its first stone state.
	 */
	private static Object build() {
		var index = BlockIndex.get();
		List<Entry> stone = index.statesOf(class_2246.field_10340);
		return stone.isEmpty() ? null : stone.getFirst();
	}

	private boolean stale() {
		// Compared by identity: a rebuilt index hands out a new first stone entry, and that alone
		// makes the result stale. With no stone state at all the build is null.
		return build() != solvedBuild || !inputs().equals(solvedFor);
	}

	/**
	 * What makes a solved gradient useless once it changes: the inputs it ramped,
	 * INCLUDING the content filters, which match against the whole pool.
	 */
	private static String inputs() {
		// Joined into one string so that any change to face, metric, distance, biome, filters,
		// state splitting or scale makes the result stale.
		return String.join("|", ModSettings.defaultFace.name(), ModSettings.metric,
				String.valueOf(ModSettings.viewingDistance), ModSettings.biomeMode.name(), ModSettings.biome,
				MatchState.filters().state().toString(),
				String.valueOf(ModSettings.statesSeparately), PaletteBlocks.scale().name());
	}

	private static int widest(List<class_2561> labels) {
		// An empty list gives 40, and 10 is added as padding.
		return labels.stream().mapToInt(Widgets::tw).max().orElse(40) + 10;
	}

	private int action(int x, int y, String key, Runnable run, class_2561 unavailable) {
		class_2561 label = tr("gradient.dorlafen.action." + key);
		class_4185 button = widgets.button(x, y, label, run);
		if (unavailable != null) {
			Widgets.disable(button, unavailable);
		} else {
			button.method_47400(class_7919.method_47407(tr("gradient.dorlafen.action." + key + ".tip")));
		}
		return x + Widgets.buttonWidth(label) + GAP;
	}

	/**
	 * The block in the player's main hand, or null
	 */
	private static Entry inHand() {
		class_310 mc = class_310.method_1551();
		if (mc.field_1724 == null) {
			return null;
		}
		class_1799 held = mc.field_1724.method_6047();
		// Only block items give an entry; anything else in the hand counts as none.
		return held.method_7909() instanceof class_1747 item ? PaletteBlocks.entry(item.method_7711().method_9564()) : null;
	}

	private static void addStop(Object stop) {
		// Null input (an empty hand) and a full set of MAX_STOPS are both ignored.
		if (stop == null || STOPS.size() >= MAX_STOPS) {
			return;
		}
		// Inserts right after the selected stop and selects the new one. Example: with [A, B] and
		// A selected, the new stop lands at 1, giving [A, new, B]. With the last stop selected, it
		// appends.
		selectedStop = Math.min(selectedStop + 1, STOPS.size());
		STOPS.add(selectedStop, stop);
	}

	private void changed() {
		solve();
		rebuild();
	}

	private List<PaletteEntry> entries() {
		return result.stream().map(s -> PaletteBlocks.of(s.entry)).toList();
	}

	private Palette asPalette() {
		// Named after the first and last stops' hex colours.
		Palette palette = new Palette(tr("gradient.dorlafen.palette_name", colourOf(STOPS.getFirst()).hex(),
				colourOf(STOPS.getLast()).hex()).getString());
		palette.entries.addAll(entries());
		return palette;
	}

	/**
	 * Ramps the stops and matches each step to a block on the worker thread; an
	 * answer to an older request is dropped.
	 */
	private void solve() {
		// 1. Setup, on the caller's (main) thread: the closure only does math
		int number = ASKED.incrementAndGet();
		// Recorded before the work starts, so stale() is false while the solve runs and tick()
		// doesn't queue the same solve again every frame.
		solvedFor = inputs();
		solvedBuild = build();
		swapStep = -1;

		Object key = pinKey();
		// Pins are dropped whenever the stops, step count, easing, arc, spread or any input in
		// inputs() changes, or the index is rebuilt.
		if (!key.equals(pinsFor) || solvedBuild != pinsBuild) { // pins only hold for the ramp
			PINS.clear(); // and index they were made for
			pinsFor = key;
			pinsBuild = solvedBuild;
		}

		// Without a built index there are no candidates, and the failure message says why.
		if (!BlockIndex.get().ready()) {
			// No candidates until the index is built
			fail(tr("palettes.dorlafen.index_building"));
			return;
		}

		Scale scale = PaletteBlocks.scale();
		Metric metric = PaletteBlocks.metric();
		List<Oklch> stops = STOPS.stream().map(s -> colourOf(s).oklch()).toList();
		List<Oklch> ideal = Ramp.of(stops, steps, easing, arc);

		// Candidates are priced by their colour distribution, not just the mean.
		List<Gradient.Candidate> candidates = new ArrayList<>();
		Map<String, Entry> byId = new HashMap<>();
		Map<String, TextureStats> looks = new HashMap<>(); // for showing you what you got
		// Candidate pool, filtered by the filter
		for (Entry e : MatchState.filters().candidates(
				BlockIndex.get(), PaletteBlocks.face(), scale, PaletteBlocks.tint())) {
			byId.put(e.id(), e);
			TextureStats stats = PaletteBlocks.stats(e);
			looks.put(e.id(), stats);
			candidates.add(new Gradient.Candidate(e.id(), stats.distribution(scale), stats.spread()));
		}

		// A gradient needs at least as many candidates as steps, since no two steps may share a
		// block.
		if (candidates.size() < steps) {
			fail(tr("gradient.dorlafen.too_few", candidates.size(), steps));
			return;
		}

		// Taken as a local, along with the pins, scale and metric, so that toggling settings
		// mid-solve can't change what the worker is already working on.
		boolean matchSpread = spread;
		// Pins as step to entry id, for the worker.
		Map<Integer, String> pins = new HashMap<>();
		// The worker receives only ids, never the live PINS map, which the game's thread keeps
		// editing.
		PINS.forEach((step, entry) -> pins.put(step, entry.id()));

		solving = true;
		problem = null;

		// 2. The solve itself, on the worker.
		WORKER.execute(() -> {
			List<Step> found = new ArrayList<>();
			double total = 0;
			try {
				Gradient.Result solved = Gradient.solve(ideal, candidates, metric, matchSpread, pins);

				for (int i = 0; i < solved.steps().size(); i++) {
					Gradient.Candidate c = solved.steps().get(i);
					Color wanted = Color.ofOklch(solved.ideal().get(i));
					// Always OKLAB: fidelity is measured the same way whatever the user picks
					double deltaE = Distribution.of(wanted).emd(c.distribution(), Metric.OKLAB);
					// Running mean over the steps. Example: four steps at 0.01, 0.02, 0.03 and
					// 0.04 average to 0.025, which is past GOOD_UP_TO and within FAIR_UP_TO, so
					// the badge reads fair.
					total += deltaE / solved.steps().size();
					found.add(new Step(wanted, byId.get(c.key()), looks.get(c.key()).mean(scale), deltaE,
							c.key().equals(pins.get(i))));
				}
			} catch (RuntimeException ex) {
				// Log it, and tell the user in the result panel
				DorlaFenClient.LOGGER.warn("Couldn't work the gradient out", ex);
				// Results go back to the game's thread; result, pool and pins are only ever
				// touched there.
				class_310.method_1551().execute(() -> {
					// The same ticket check applies to failures, so an old solve's error can't
					// replace a newer result.
					if (number == ASKED.get()) {
						fail(tr("gradient.dorlafen.failed"));
					}
				});
				return;
			}

			double meanOklab = total;
			class_310.method_1551().execute(() -> {
				// Each solve takes a new ticket from ASKED, and only the newest may land. An older
				// answer arriving late is dropped, so a quick run of edits can't leave an earlier
				// ramp on screen.
				if (number != ASKED.get()) {
					// Should not land in a ramp it wasn't made for.
					return;
				}
				solving = false;
				swapStep = -1;
				result = List.copyOf(found);
				meanDeltaE = meanOklab;
				// The pool is replaced only by a successful solve. openSwap prices its options
				// against it without going back to the worker.
				pool = candidates;
				poolById = byId;
				poolMetric = metric;
				// Drop pins the solve didn't keep
				PINS.keySet().removeIf(step -> step >= found.size() || !found.get(step).pinned);
				rebuild();
			});
		});
	}

	private void fail(class_2561 why) {
		solving = false;
		swapStep = -1;
		result = List.of();
		problem = why;
		rebuild();
	}

	private static Object pinKey() {
		// The stops are copied, so later edits to STOPS can't change a key that has already been
		// stored.
		return List.of(List.copyOf(STOPS), steps, easing, arc, spread, inputs());
	}

	private void openSwap(int step) {
		// While a solve is running, the pool and result belong to the old ramp.
		if (solving) {
			// The pool is about to be replaced
			return;
		}
		Set<String> used = new HashSet<>();
		for (Step s : result) {
			used.add(s.entry.id());
		}
		Step wanted = result.get(step);
		Distribution target = Distribution.of(wanted.ideal);
		List<Option> options = new ArrayList<>();
		for (Gradient.Option o : Gradient.closest(
				wanted.ideal.oklch(), pool, poolMetric, used, SWAP_OPTIONS)) {
			options.add(new Option(poolById.get(o.candidate().key()),
					target.emd(o.candidate().distribution(), Metric.OKLAB)));
		}
		swapOptions = options;
		swapStep = step;
		// A fresh list opens at the top. placeSwap only moves an existing list, which keeps its
		// scroll position.
		swapRows = null;
		placeSwap();
	}

	/**
	 * The swap list's rows: the put-back line, then the options.
	 */
	private int swapLines() {
		// Always at least one options line, so "no options" has a row to show in.
		return swapBack() + Math.max(1, swapOptions.size());
	}

	private int swapBack() {
		// The put-back row exists only for a pinned step.
		return swapStep < result.size() && result.get(swapStep).pinned ? 1 : 0;
	}

	private void placeSwap() {
		if (swapStep >= result.size()) {
			swapStep = -1;
			return;
		}
		Grid grid = grid(stripArea, result.size());
		int stripTop = grid.y;
		int stripBottom = grid.y + grid.rows * CELL_H;

		// Below the cells if the minimum rows fit there, otherwise wherever there's
		// more room.
		int w = Math.min(SWAP_W, stripArea.w());
		int below = (stripArea.bottom() - stripBottom - 2) / SWAP_ROW;
		int above = (stripTop - 2 - stripArea.y()) / SWAP_ROW;
		// Goes below when the minimum two rows fit there, or when below has at least as much room
		// as above. Example: 3 rows free below and 5 above still puts the list below.
		boolean under = below >= SWAP_LINES_MIN || below >= above;

		// Too many to show becomes rows to scroll
		int shown = Math.min(swapLines(), Math.clamp(under ? below : above, SWAP_LINES_MIN, SWAP_LINES));
		int h = shown * SWAP_ROW + 2;
		// The upper bound is kept at least stripArea.y(), because Math.clamp throws when min
		// exceeds max, which happens when the list is taller than the strip.
		int y = Math.clamp(under ? stripBottom + 2 : stripTop - 2 - h, stripArea.y(),
				Math.max(stripArea.y(), stripArea.bottom() - h));

		// Centred on the step being swapped, kept inside the strip
		int centre = grid.x + (swapStep % grid.perRow) * grid.cellW + grid.cellW / 2;
		// w is never wider than the strip, so right() - w is never left of x() and the clamp is
		// always valid.
		swapBox = new Bounds(Math.clamp(centre - w / 2, stripArea.x(), stripArea.right() - w), y, w, h);

		Bounds inside = new Bounds(swapBox.x() + 1, swapBox.y() + 1, w - 2, h - 2);
		if (swapRows == null) {
			swapRows = new Widgets.ScrollList(inside, SWAP_ROW, this::swapLines);
		} else {
			swapRows.area = inside;
		}
	}

	/**
	 * The area the step cells are laid out in
	 */
	private Bounds stepsArea() {
		return stripArea;
	}

	/**
	 * Draws the replacement list for the step being swapped.
	 */
	private void swapList(class_332 g, int mouseX, int mouseY) {
		Bounds box = swapBox;
		g.method_25294(box.x(), box.y(), box.right(), box.bottom(), Theme.PANEL);
		g.method_49601(box.x(), box.y(), box.w(), box.h(), Theme.HIGHLIGHT);

		int back = swapBack();
		Step step = result.get(swapStep);

		swapRows.render(g, mouseX, mouseY, (g2, i, x, y, w, h, over) -> {
			if (over) {
				g2.method_25294(x, y, x + w, y + h, Theme.veil(32));
			}
			if (i < back) {
				sign(g2, x + 7, y + 6, UNDO, Theme.ACCENT);
				g2.method_51433(font(), fit(tr("gradient.dorlafen.swap.back").getString(), w - 26),
						x + 22, y + 5, Theme.ACCENT, false);
			} else if (swapOptions.isEmpty()) {
				g2.method_51433(font(), fit(tr("gradient.dorlafen.swap.none").getString(), w - 8), x + 4,
						y + 5, Theme.DIM, false);
			} else {
				Option o = swapOptions.get(i - back);
				Widgets.blockIcon(g2, o.entry.block(), x + 2, y + 1);
				String de = String.format(Locale.ROOT, "%.3f", o.deltaE);
				g2.method_51433(font(), de, x + w - 4 - font().method_1727(de), y + 5, Theme.DIM, false);
				g2.method_51433(font(),
						fit(o.entry.name().getString(), w - 30 - font().method_1727(de)),
						x + 22, y + 5, Theme.TEXT, false);
				if (over) {
					// Only the hovered row builds its tooltip
					DeferredTooltips.components(font(),
							List.of(o.entry.name(),
									tr("gradient.dorlafen.step.tip", swapStep + 1, step.ideal.hex(), de)
											.method_27661().method_54663(Theme.TIP_DIM),
									tr("gradient.dorlafen.swap.use").method_27661().method_54663(Theme.TIP_DIM)),
							mouseX, mouseY);
				}
			}
		});
	}

	private void swapClicked(MouseButtonEvent e) {
		// The scroll list handles its own clicks (scrollbar) first. Only left clicks choose a row.
		if (swapRows.mouseClicked(e) || e.button() != 0) {
			return;
		}
		int back = swapBack();
		// With a put-back row, row 0 becomes -1 here, and that is the put-back action.
		int i = swapRows.rowAt(e.x(), e.y()) - back;
		if (i == -1 && back == 1) {
			putBack(swapStep);
		} else if (i >= 0 && i < swapOptions.size()) {
			Entry chosen = swapOptions.get(i).entry;
			// No two steps may use the same block: a swap that would do that just
			// closes the list.
			boolean taken = false;
			for (int other = 0; other < result.size(); other++) {
				// A block counts as taken if another step shows it or another step has it pinned.
				taken |= other != swapStep && result.get(other).entry.id().equals(chosen.id());
			}
			for (var pin : PINS.entrySet()) {
				taken |= pin.getKey() != swapStep && pin.getValue().id().equals(chosen.id());
			}
			if (taken) {
				swapStep = -1;
				return;
			}
			say(tr("gradient.dorlafen.swap.done", result.get(swapStep).entry.name(), chosen.name()), Theme.GOOD);
			// The pin is made first, then the re-solve builds the rest of the ramp around it.
			PINS.put(swapStep, chosen);
			solve();
		}
	}

	private void putBack(int step) {
		PINS.remove(step);
		say(tr("gradient.dorlafen.swap.undone", step + 1));
		solve();
	}

	/**
	 * The step cell under a point, or -1 (over the panel, between cells, or where
	 * nothing's been found yet).
	 */
	private int stepAt(double mx, double my) {
		if (filtersOpen || result.isEmpty()) {
			return -1;
		}
		Grid grid = grid(stepsArea(), result.size());
		for (int i = 0; i < result.size(); i++) {
			int x = grid.x + (i % grid.perRow) * grid.cellW;
			int y = grid.y + (i / grid.perRow) * CELL_H;
			// The last 4px of CELL_H is the gap between rows, and it doesn't count as the cell.
			if (mx >= x && mx < x + grid.cellW && my >= y && my < y + CELL_H - 4) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Whether a point is on the undo glyph in the corner of that cell.
	 */
	private static boolean overBack(int x, int y, int cellW, double mx, double my) {
		// A BACK-sized square in the cell's top-right corner.
		return mx >= x + cellW - BACK && mx < x + cellW && my >= y && my < y + BACK;
	}

	/**
	 * Draws a pixel glyph: one pixel per '#'.
	 */
	private static void sign(class_332 g, int x, int y, String[] sign, int colour) {
		for (int j = 0; j < sign.length; j++) {
			for (int i = 0; i < sign[j].length(); i++) {
				if (sign[j].charAt(i) == '#') {
					g.method_25294(x + i, y + j, x + i + 1, y + j + 1, colour);
				}
			}
		}
	}

	/**
	 * The row-major grid for `count` cells: as many columns as width allows (each
	 * at least CELL_MIN wide), balanced so the last row isn't left short.
	 */
	@Environment(EnvType.CLIENT)
	private record Grid(int perRow, int rows, int cellW, int x, int y) {
	}

	private Grid grid(Bounds area, int count) {
		// Count must be at least 1, or the next lines divide by zero; every caller reaches here
		// only with a non-empty result. The column count stays between 1 and count.
		int perRow = Math.max(1, Math.min(count, area.w() / CELL_MIN));
		int rows = (count + perRow - 1) / perRow;
		// Rebalances the columns so the rows come out even. Example: 9 cells in a 150-wide area
		// give 150 / 18 = 8 columns and 2 rows, then ceil(9 / 2) = 5 columns, so the rows hold 5
		// and 4 instead of 8 and 1.
		perRow = (count + rows - 1) / rows; // rows stay even: no orphan in the last row
		// Cells widen to fill the row but never past CELL_MAX. In the example above, 150 / 5 = 30
		// wide.
		int cellW = Math.min(CELL_MAX, area.w() / perRow);
		return new Grid(perRow, rows, cellW, area.x() + (area.w() - perRow * cellW) / 2,
				area.y() + Math.max(0, (area.h() - rows * CELL_H) / 2));
	}

	private void strip(class_332 g, Bounds area, float opacity, boolean controls, int mouseX, int mouseY) {
		Grid grid = grid(area, result.size());
		for (int i = 0; i < result.size(); i++) {
			Step s = result.get(i);
			int x = grid.x + (i % grid.perRow) * grid.cellW;
			int y = grid.y + (i / grid.perRow) * CELL_H;
			// The colour the block is MEANT to show
			g.method_25294(x, y, x + grid.cellW, y + IDEAL_H,
					ARGB.multiplyAlpha(0xff000000 | s.ideal.rgb(), opacity));
			Widgets.blockIcon(g, s.entry.block(), x + (grid.cellW - 16) / 2, y + IDEAL_H);
			// The colour it DOES show, under its icon
			g.method_25294(x, y + IDEAL_H + 16, x + grid.cellW, y + IDEAL_H + 16 + BLOCK_H,
					ARGB.multiplyAlpha(0xff000000 | s.mean.rgb(), opacity));

			// Same hit test as stepAt, so hover and click agree.
			boolean over = mouseX >= x && mouseX < x + grid.cellW && mouseY >= y && mouseY < y + CELL_H - 4;
			boolean onBack = controls && s.pinned && over && overBack(x, y, grid.cellW, mouseX, mouseY);
			// A pinned step gets a corner mark on its icon
			if (s.pinned) {
				int ix = x + (grid.cellW - 16) / 2;
				int iy = y + IDEAL_H;
				g.method_25294(ix, iy + 11, ix + 5, iy + 16, ARGB.multiplyAlpha(0xFF10140F, opacity));
				g.method_25294(ix, iy + 12, ix + 4, iy + 16, ARGB.multiplyAlpha(0xFFFFB84D, opacity));
				// The undo glyph only where it can be clicked
				if (controls) {
					g.method_25294(x + grid.cellW - BACK, y, x + grid.cellW, y + BACK,
							onBack ? Theme.LIT_HOVER : Theme.CHIP);
					sign(g, x + grid.cellW - BACK + 1, y + 1, UNDO, Theme.TEXT);
				}
			}
			// The stop being swapped out stays marked while the mouse moves to the list
			if (controls && i == swapStep) {
				g.method_49601(x, y, grid.cellW, CELL_H - 4, Theme.HIGHLIGHT);
			}
			// Over the undo glyph, its own tooltip instead of the step's details
			if (onBack) {
				DeferredTooltips.text(font(), tr("gradient.dorlafen.swap.back"), mouseX, mouseY);
			} else if (over) {
				List<class_2561> tip = new ArrayList<>(List.of(s.entry.name(),
						tr("gradient.dorlafen.step.tip", i + 1, s.ideal.hex(),
								String.format(Locale.ROOT, "%.3f", s.deltaE)).method_27661()
								.method_54663(Theme.TIP_DIM)));
				if (s.pinned) {
					tip.add(tr("gradient.dorlafen.step.pinned").method_27661().method_54663(Theme.TIP_SWAPPED));
				}
				// Click opens the swap list
				tip.add(tr("gradient.dorlafen.step.swap").method_27661().method_54663(Theme.TIP_DIM));
				DeferredTooltips.components(font(), tip, mouseX, mouseY);
			}
		}
	}

	private int badgeColour() {
		// At most 0.02 is good, at most 0.06 fair, and anything above that poor.
		return meanDeltaE <= GOOD_UP_TO ? Theme.GOOD : meanDeltaE <= FAIR_UP_TO ? Theme.FAIR : Theme.BAD;
	}

	@Override
	protected void draw(class_332 g, Bounds b, int mouseX, int mouseY, float delta) {
		// The stop swatches
		for (int i = 0; i < STOPS.size(); i++) {
			int x = stopsArea.x() + i * (CHIP + 1);
			int y = stopsArea.y();
			Object stop = STOPS.get(i);
			g.method_25294(x, y, x + CHIP, y + 16, i == selectedStop ? Theme.ACCENT : Theme.BORDER);
			g.method_25294(x + 1, y + 1, x + CHIP - 1, y + 16 - 1, 0xff000000 | colourOf(stop).rgb());
			if (stop instanceof Entry e) {
				Widgets.blockIcon(g, e.block(), x + 1, y);
			}
			// No tooltip while a stop is being dragged
			if (!draggingStop && mouseX >= x && mouseX < x + CHIP && mouseY >= y && mouseY < y + 16) {
				class_2561 what = stop instanceof Entry entry ? entry.name()
						: class_2561.method_43470(colourOf(stop).hex());
				DeferredTooltips.components(font(),
						List.of(what, tr("gradient.dorlafen.stop.tip").method_27661().method_54663(Theme.TIP_DIM)),
						mouseX, mouseY);
			}
		}
		if (draggingStop && Reorder.target(pressedStop, dropGap) != pressedStop) {
			int x = stopsArea.x() + dropGap * (CHIP + 1) - 1;
			g.method_25294(x - 1, stopsArea.y() - 2, x + 1, stopsArea.bottom() + 2, Theme.TEXT);
		}

		// The filters panel covers the strip
		if (filtersOpen) {
			return;
		}

		g.method_25294(stripArea.x(), stripArea.y(), stripArea.right(), stripArea.bottom(), Theme.WELL);
		class_2561 note = note();
		// The note gets at most half the width, and no more than the badge leaves
		int noteRoom = stripArea.w() / 2;
		if (result.isEmpty()) {
			class_2561 text = problem != null ? problem : tr("gradient.dorlafen.working");
			g.method_51440(font(), text, stripArea.x() + 8, stripArea.y() + 8, stripArea.w() - 16,
					problem != null ? Theme.FAIR : Theme.DIM);
		} else {
			// While the mouse is over the swap list, the cells beneath it get no hover or tooltip.
			boolean overSwap = swapStep >= 0 && swapBox.contains(mouseX, mouseY);
			strip(g, stepsArea(), 1f, true, overSwap ? -1 : mouseX, overSwap ? -1 : mouseY);
			if (swapStep >= 0) {
				swapList(g, mouseX, mouseY);
			}
			int colour = badgeColour();
			// The swatch IS the verdict: coloured and labeled
			g.method_25294(stripArea.x(), badgeY + 1, stripArea.x() + 8, badgeY + 9, colour);
			String quality = tr(
					meanDeltaE <= GOOD_UP_TO ? "gradient.dorlafen.badge.good"
							: meanDeltaE <= FAIR_UP_TO ? "gradient.dorlafen.badge.fair"
									: "gradient.dorlafen.badge.poor").getString();
			class_2561 badge = tr("gradient.dorlafen.badge",
					String.format(Locale.ROOT, "%.3f", meanDeltaE), quality);
			g.method_51439(font(), badge, stripArea.x() + 11, badgeY + 1, colour, false);
			// The note never overlaps the badge: it gets the smaller of half the width and what
			// the badge leaves.
			noteRoom = Math.min(noteRoom, stripArea.w() - 11 - font().method_27525(badge) - 6);
		}
		if (note != null) {
			String line = fit(note.getString(), noteRoom);
			g.method_51433(font(), line, stripArea.right() - font().method_1727(line), badgeY + 1,
					noteColour(), false);
		} else if (solving) {
			String line = tr("gradient.dorlafen.working").getString();
			g.method_51433(font(), line, stripArea.right() - font().method_1727(line), badgeY + 1, Theme.DIM,
					false);
		}
	}

	/**
	 * The filters panel, drawn over the tab's content.
	 */
	@Override
	protected void drawOver(class_332 g, Bounds b, int mouseX, int mouseY, float delta) {
		if (!filtersOpen) {
			return;
		}
		Bounds a = filtersArea();
		Bounds close = filtersClose();
		g.method_25294(a.x(), a.y(), a.right(), a.bottom(), Theme.PANEL);
		g.method_49601(a.x(), a.y(), a.w(), a.h(), Theme.BORDER);
		g.method_51439(font(), tr("match.dorlafen.panel.filters"), a.x() + 5, a.y() + 3, Theme.TEXT, false);
		int cx = close.x() + close.w() / 2;
		int cy = close.y() + close.h() / 2;
		int c = close.contains(mouseX, mouseY) ? Theme.STRONG : Theme.DIM;
		// Two 6-pixel diagonals form the close cross.
		for (int i = -3; i <= 2; i++) {
			g.method_25294(cx + i, cy + i, cx + i + 1, cy + i + 1, c);
			g.method_25294(cx + i, cy - 1 - i, cx + i + 1, cy - i, c);
		}
		filterWidgets.render(g, mouseX, mouseY, delta);
	}

	/**
	 * A compact view of the result: the strip without controls, and the mean
	 * deltaE.
	 */
	@Override
	public void renderPinned(class_332 g, Bounds b, float opacity) {
		if (result.isEmpty()) {
			Widgets.centred(g,
					problem != null ? problem : tr("gradient.dorlafen.working"),
					b.x() + b.w() / 2, b.y() + b.h() / 2 - 4, ARGB.multiplyAlpha(Theme.DIM, opacity));
			return;
		}
		// Leaves 12px at the bottom for the short badge.
		strip(g, new Bounds(b.x() + PAD, b.y() + PAD, b.w() - 2 * PAD, b.h() - 2 * PAD - 12), opacity, false, -1, -1);
		String de = String.format(Locale.ROOT, "%.3f", meanDeltaE);
		g.method_51439(font(), tr("gradient.dorlafen.badge.short", de), b.x() + PAD, b.bottom() - PAD - 9,
				ARGB.multiplyAlpha(badgeColour(), opacity), false);
	}

	@Override
	protected boolean clicked(MouseButtonEvent e, boolean doubled) {
		pressedStop = -1;
		draggingStop = false;
		boolean left = e.button() == 0;

		// The step under the click, found before the swap list closes
		Bounds drawn = stepsArea();
		int step = stepAt(e.x(), e.y());
		int shut = -1;
		// A click inside the open list goes to it
		if (swapStep >= 0) {
			if (swapBox.contains(e.x(), e.y())) {
				swapClicked(e);
				return true;
			}
			// A click past the list closes it and still goes on to what it hit.
			shut = swapStep;
			swapStep = -1;
		}

		if (step >= 0) {
			Step s = result.get(step);
			Grid grid = grid(drawn, result.size());
			boolean back = overBack(grid.x + (step % grid.perRow) * grid.cellW,
					grid.y + (step / grid.perRow) * CELL_H, grid.cellW, e.x(), e.y());
			// A right click on a pinned step, or a left click on its undo glyph, puts
			// the pick back; any other left click opens the swap list, unless this
			// click just closed that step's list.
			if (s.pinned && (e.button() == 1 || left && back)) {
				putBack(step);
			} else if (left && step != shut) {
				openSwap(step);
			}
			return true;
		}

		if (filtersOpen) {
			if (e.button() == 0 && filtersClose().contains(e.x(), e.y())) {
				filtersOpen = false;
				rebuild();
				return true;
			}
			// A click anywhere inside the panel stays in it; anything else falls
			// through.
			if (filterWidgets.mouseClicked(e, doubled) || filtersArea().contains(e.x(), e.y())) {
				return true;
			}
		}
		if (!stopsArea.contains(e.x(), e.y())) {
			return false;
		}
		// Chips are CHIP + 1 apart, so the 1px gap counts as part of the chip to its left.
		// Example: 38px in gives 38 / 19 = chip 2.
		int i = (int) ((e.x() - stopsArea.x()) / (CHIP + 1));
		if (i >= STOPS.size()) {
			return false;
		}
		selectedStop = i;
		// Right-click removes a stop only while more than two remain; otherwise it just selects.
		if (e.button() == 1 && STOPS.size() > 2) {
			// Right-click to remove
			STOPS.remove(i);
			changed();
		} else {
			rebuild(); // repaint tile selection
		}
		// A left press may start a drag. It only becomes a reorder once release confirms it.
		if (e.button() == 0) {
			pressedStop = i;
			pressedX = e.x();
		}
		return true;
	}

	// Drag to reorder the stops, and let filter handle any slider
	@Override
	protected boolean dragged(MouseButtonEvent e, double dx, double dy) {
		if (pressedStop < 0) {
			// With no stop pressed, drags go to the swap list's scrollbar, then to the filter
			// sliders.
			return swapStep >= 0 && swapRows.mouseDragged(e) || filtersOpen && filterWidgets.mouseDragged(e, dx, dy);
		}
		// A real move, not jitter (< 3px)
		if (Math.abs(e.x() - pressedX) >= 3) {
			draggingStop = true;
		}
		dropGap = Reorder.gap(e.x() - stopsArea.x(), CHIP + 1, STOPS.size());
		return true;
	}

	@Override
	protected boolean released(MouseButtonEvent e) {
		if (pressedStop < 0) {
			return swapStep >= 0 && swapRows.mouseReleased() || filtersOpen && filterWidgets.mouseReleased(e);
		}
		// Only a real drag to a new place reorders the stops.
		boolean moved = draggingStop && pressedStop < STOPS.size()
				&& Reorder.target(pressedStop, dropGap) != pressedStop;
		if (moved) {
			// The moved stop stays selected
			selectedStop = Reorder.move(STOPS, pressedStop, dropGap);
		}
		pressedStop = -1;
		draggingStop = false;
		if (moved) {
			changed();
		}
		return true;
	}

	@Override
	protected boolean scrolled(double x, double y, double h, double v) {
		if (swapStep >= 0 && swapBox.contains(x, y)) {
			swapRows.mouseScrolled(x, y, v);
			return true;
		}
		if (filtersOpen && filtersArea().contains(x, y)) {
			filterWidgets.method_25401(x, y, h, v);
			return true;
		}
		return false;
	}

	@Override
	protected boolean pressed(KeyEvent e) {
		if (filtersOpen && filterWidgets.typing()) {
			filterWidgets.keyPressed(e);
			return true;
		}
		return false;
	}

	@Override
	protected boolean typed(CharacterEvent e) {
		return filtersOpen && filterWidgets.typing() && filterWidgets.charTyped(e);
	}

	@Override
	protected boolean typingElsewhere() {
		return filtersOpen && filterWidgets.typing();
	}

	@Override
	protected boolean dismissPanel() {
		// Escape closes the swap list first, then the filters panel.
		if (swapStep >= 0) {
			swapStep = -1;
			return true;
		}
		if (!filtersOpen) {
			return false;
		}
		filtersOpen = false;
		rebuild();
		return true;
	}

	@Override
	public void tick() {
		super.tick();
		// Re-solve only when the inputs or the index changed
		MatchState.follow();
		filtersSeen = MatchState.filters().state();
		// No re-solve while a dialog is open; the next tick after it closes catches up.
		if (!dialogOpen() && stale()) {
			solve();
		}
	}
}
