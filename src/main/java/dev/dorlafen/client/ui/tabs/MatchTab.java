/*
 * Shows a target colour or block beside the blocks whose textures come closest to it, with the
 * search options, filters and side panels that shape the result list. build() lays out every
 * widget from the current settings, and it runs again whenever a change alters the layout.
 * render() first calls sync(), which takes targets handed over from elsewhere, notices changes to
 * the shared MatchState revision and the BlockIndex version, and starts a search through a
 * Debounce. Searches run on one shared daemon worker thread, and their results come back to the
 * client thread, where a stale run is dropped and rows() turns the matches into display rows.
 * While a panel is open it takes over the results area for drawing, clicks, drags, scrolling and
 * keys.
 */
package dev.dorlafen.client.ui.tabs;

import dev.dorlafen.client.ARGB;
import dev.dorlafen.client.BiomeMode;
import dev.dorlafen.client.DorlaFenClient;
import dev.dorlafen.client.ColourFormat;
import dev.dorlafen.client.FaceChoice;
import dev.dorlafen.client.Keys;
import dev.dorlafen.client.ModSettings;
import dev.dorlafen.client.PaletteSink;
import dev.dorlafen.client.action.Dye;
import dev.dorlafen.client.action.Eyedropper;
import dev.dorlafen.client.action.Give;
import dev.dorlafen.client.action.RecipeViewers;
import dev.dorlafen.client.action.ScreenPicker;
import dev.dorlafen.client.index.BlockIndex;
import dev.dorlafen.client.index.Entry;
import dev.dorlafen.client.index.Kind;
import dev.dorlafen.client.index.Query;
import dev.dorlafen.client.index.Target;
import dev.dorlafen.client.index.TintContext;
import dev.dorlafen.client.index.Tints;
import dev.dorlafen.client.input.CharacterEvent;
import dev.dorlafen.client.input.KeyEvent;
import dev.dorlafen.client.input.MouseButtonEvent;
import dev.dorlafen.client.ui.Bounds;
import dev.dorlafen.client.ui.ChromaScreen;
import dev.dorlafen.client.ui.DeferredTooltips;
import dev.dorlafen.client.ui.Handoff;
import dev.dorlafen.client.ui.Tab;
import dev.dorlafen.client.ui.Theme;
import dev.dorlafen.client.ui.Widgets;
import dev.dorlafen.core.color.Badge;
import dev.dorlafen.core.color.Color;
import dev.dorlafen.core.color.Face;
import dev.dorlafen.core.color.Metric;
import dev.dorlafen.core.color.Oklch;
import dev.dorlafen.core.color.Scale;
import dev.dorlafen.core.color.TextureStats;
import dev.dorlafen.core.color.Viewing;
import dev.dorlafen.core.palette.PaletteEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_156;
import net.minecraft.class_1661;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_1959;
import net.minecraft.class_2248;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.class_5250;
import net.minecraft.class_5321;
import net.minecraft.class_7919;
import net.minecraft.class_7923;

/**
 * A target block or colour on the left, and the blocks that match it closest on the right, with the
 * search options and filters above the results.
 */
@Environment(EnvType.CLIENT)
public final class MatchTab extends Tab {
    /**
     * Layout sizes in GUI units: PAD is the outer margin, ROW the height of a list row, CELL the
     * square cell of the grid view, HEAD the height of a panel's title bar, GAP the space between
     * neighbouring controls and LINE the vertical step between lines of the option row.
     */
    private static final int PAD = 3;
    private static final int ROW = 18;
    private static final int CELL = 20;
    private static final int HEAD = 13;
    private static final int GAP = 2;
    private static final int LINE = 17;
    /**
     * STATUS_H is the height of the status strip under the results, and STATUS_MS is how long a
     * status message stays shown, in milliseconds, measured on the same clock that status() and
     * render() read.
     */
    private static final int STATUS_H = 10;
    private static final long STATUS_MS = 2500L;

    /**
     * Values of Row.type: a search result, a member of an expanded result's material set, and the
     * row that makes a palette from that set.
     */
    private static final int RESULT = 0, MEMBER = 1, MAKE = 2;
    /**
     * Zones of a list row that zone() returns and act() and describe() branch on: the main body,
     * the expand triangle at the left edge and the add-to-palette button at the right edge.
     */
    private static final int BODY = 0, EXPAND = 1, ADD = 2;
    /**
     * The kind cycler's first option; it stands for "no kind filter" and maps to a null
     * filters.kind.
     */
    private static final String ALL = "all";

    /**
     * One static single-thread executor for every instance, so searches run one at a time in the
     * order they were submitted; daemon threads do not keep the JVM alive at exit.
     */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "Chroma Studio match");
        thread.setDaemon(true);
        return thread;
    });

    /** Which panel is shown in place of the results. */
    @Environment(EnvType.CLIENT)
    private enum Panel {
        /**
         * NONE shows the result list; each other value replaces it with a panel that buildPanel()
         * fills and panel() draws.
         */
        NONE, FILTERS, BIOMES, FIND_BIOME, DYE
    }

    /** The parameters a result list was computed under. */
    @Environment(EnvType.CLIENT)
    private record Shown(List<BlockIndex.Match> matches, Target target, Scale scale, TintContext tint,
                         Metric metric) {
    }

    /** One displayed row, a result, one of its materials, or the make-a-palette action. */
    @Environment(EnvType.CLIENT)
    private record Row(int type, Entry entry, Face face, double distance, boolean hasSet) {
    }

    /** The target's colour under one biome's tint, and its distance from the wanted colour. */
    @Environment(EnvType.CLIENT)
    private record BiomeFit(class_5321<class_1959> biome, Color colour, double distance) {
    }

    /**
     * Every region starts as the same empty rectangle and gets its real size in build(), so the
     * hit tests in the input handlers find nothing before the first layout.
     */
    private Bounds area = new Bounds(0, 0, 0, 0);
    private Bounds slot = area;
    private Bounds swatch = area;
    private Bounds recent = area;
    private Bounds distance = area;
    private Bounds results = area;
    private Bounds statusLine = area;

    /** The compact row: hex, the other two formats, the eyedropper, dye, and every option cycler. */
    private final Widgets controls = new Widgets();
    /** Whatever the results area is showing instead, one panel at a time. */
    private Widgets panelWidgets = new Widgets();
    /**
     * hexField and formatFields are recreated on each build(); the responders of those fields read
     * these fields when they fire, so they always reach the current widgets.
     */
    private class_342 hexField;
    private final class_342[] formatFields = new class_342[2];
    /**
     * fieldFormats[i] is the colour format that formatFields[i] shows and parses, chosen in
     * build() as the two formats other than the user's chosen one.
     */
    private final ColourFormat[] fieldFormats = new ColourFormat[2];
    private class_339 findButton;
    /**
     * Set while fill() writes text into the fields, so the responders that this writing triggers
     * are ignored in typed() and do not feed the colour back into the model.
     */
    private boolean filling;

    /**
     * The picker starts from the shared colour and calls picked() when the user changes it; its
     * model also holds the colour behind the text fields.
     */
    private final ColourPicker picker = new ColourPicker(MatchState.colour(), this::picked);

    /**
     * Placeholder lists with no rows; build() and buildPanel() replace them once the layout is
     * known.
     */
    private Widgets.ScrollList list = new Widgets.ScrollList(area, ROW, () -> 0);
    private Widgets.ScrollList panelList = new Widgets.ScrollList(area, ROW, () -> 0);

    /**
     * When true, results show as a grid of thumbnails instead of rows, and material sets cannot be
     * expanded.
     */
    private boolean grid;
    /**
     * Stays null until the first search finishes; it keeps the scale, tint and metric the search
     * ran under, so rows are drawn and measured the same way even if a setting changes before the
     * next search.
     */
    private Shown shown;
    private List<Row> rows = List.of();
    /**
     * Width of the widest kind label among the current rows, so that the kind column lines up
     * across rows.
     */
    private int kindWidth;
    /**
     * The result whose material set is listed under it; compared by block id through sameBlock(),
     * so any state of the same block counts as the expanded one.
     */
    private Entry expanded;
    /**
     * Cleared at the start of each render and set by whatever row or grid cell is under the mouse;
     * lookUpRecipe() reads it when the recipe key is pressed.
     */
    private Row hovered;
    /**
     * request() asks for a search, poll() in sync() returns a run number (negative when none is
     * due), and current(run) is checked before a finished run's results are shown.
     */
    private final Debounce search = new Debounce();
    /**
     * The MatchState revision and BlockIndex version last acted on; sync() compares them with the
     * current ones, starting from -1.
     */
    private int seenRevision = -1;
    private int seenVersion = -1;
    private boolean draggingDistance;

    private Panel panel = Panel.NONE;
    /**
     * Kept trimmed and lowercased so that matchingBiomes() can compare it directly with biome ids.
     */
    private String biomeSearch = "";
    private List<class_5321<class_1959>> biomes = List.of();
    private List<BiomeFit> fits = List.of();
    private List<class_1799> dyes = List.of();
    /**
     * Cache of each tinted entry's distinct biome tints, sorted by lightness, for strip(); it is
     * cleared when the target or the index changes.
     */
    private final Map<Entry, int[]> ranges = new HashMap<>();

    private class_2561 status;
    /**
     * The status message is drawn only while the clock is before statusUntil.
     */
    private long statusUntil;

    public MatchTab() {
        super("match");
    }

    private static class_5250 tr(String key, Object... args) {
        // Every key of this tab gets the "match.dorlafen." prefix, so tr("hex.tip") looks up
        // "match.dorlafen.hex.tip", with the arguments filled into the translation.
        return class_2561.method_43469("match.dorlafen." + key, args);
    }

    private static class_2561 lower(String prefix, Enum<?> value) {
        // Builds a translation key from a prefix and a lowercased enum name; for example a
        // constant named NEAR under the prefix "option.dorlafen.metric." gives the key
        // "option.dorlafen.metric.near".
        return class_2561.method_43471(prefix + value.name().toLowerCase(Locale.ROOT));
    }

    @Override
    public void init(Bounds bounds) {
        // The bounds must be stored before build(), which derives every region from them; the
        // search request at the end makes a fresh tab compute results even if nothing else
        // changed.
        area = bounds;
        MatchState.follow();
        build();
        search.request();
    }

    /**
     * Left-to-right placement for the option row, wrapping to a new line rather than running past
     * the right edge; rest() hands the leftover span of a line to whatever asks for it.
     */
    @Environment(EnvType.CLIENT)
    private static final class Flow {
        /**
         * left and right are the fixed edges of the row; x is where the next control goes, and y
         * is the top of the current line, moved down by LINE on each wrap.
         */
        final int left, right;
        int x, y;

        Flow(int left, int right, int y) {
            this.left = left;
            this.right = right;
            this.x = left;
            this.y = y;
        }

        /** Place the next control, starting a new line rather than running past the edge. */
        int take(int w) {
            // A line wraps only when something is already on it, so a control wider than the whole
            // row is placed at the left edge rather than wrapping forever; with left 100, right
            // 300 and x 250, a 80-wide control wraps and lands at 100, leaving x at 182.
            if (x > left && x + w > right) {
                line();
            }
            int at = x;
            x += w + GAP;
            return at;
        }

        /** Width left on the current line, starting a fresh line when there is not enough of it. */
        int rest(int min) {
            // Does not move x, so the caller places its control at flow.x itself; with right 300,
            // x 260 and min 70 only 40 is left, so a new line starts and 200 is returned.
            if (right - x < min) {
                line();
            }
            return right - x;
        }

        void line() {
            x = left;
            y += LINE;
        }
    }

    /**
     * Rebuilds every control from scratch, so it is called after any change that alters the option
     * row or the panel; focus and field text come from the widgets' fresh state, and the colour
     * text is read from the picker's model.
     */
    private void build() {
        controls.clear();
        Bounds b = area;
        class_327 f = class_310.method_1551().field_1772;
        TargetModel model = picker.model;

        // Left: everything that describes the target, a block slot, the picker, and its channels.
        int lw = Math.clamp(b.w() * 36 / 100, 146, 210);
        int x = b.x() + PAD;
        int w = lw - 2 * PAD;
        int y = b.y() + PAD;

        // The slot is 18 square and sits one unit higher than the 16-square swatch beside it; the
        // hex field takes the rest of the line after both.
        slot = new Bounds(x, y - 1, 18, 18);
        swatch = new Bounds(x + 20, y, 16, 16);
        hexField = controls.field(x + 38, y, w - 38, model.hex(),
                text -> typed(hexField, text, model::typeHex));
        // The hex field accepts at most seven characters.
        hexField.method_1880(7);
        hexField.method_47400(class_7919.method_47407(tr("hex.tip")));
        y += ROW;

        // The two formats other than the chosen one share a row. The OKLCH field, when present,
        // gets at least the measured width of its three numbers.
        int half = (w - GAP) / 2;
        // The two fields show the formats the user has not chosen: with RGB chosen they are OKLCH
        // then HSL, with HSL chosen RGB then OKLCH, and with OKLCH chosen RGB then HSL.
        fieldFormats[0] = ModSettings.colourFormat == ColourFormat.RGB ? ColourFormat.OKLCH : ColourFormat.RGB;
        fieldFormats[1] = ModSettings.colourFormat == ColourFormat.HSL ? ColourFormat.OKLCH : ColourFormat.HSL;
        // The OKLCH field must fit three numbers, so its minimum width is the measured width of a
        // sample of that length plus 8 for the field's own padding.
        int oklchW = f.method_1727("0.00,.000,000") + 8;
        // When OKLCH comes first its field grows to at least oklchW; when it comes second the
        // first field shrinks so that the second still gets oklchW; otherwise both take half of
        // the row.
        int firstW = fieldFormats[0] == ColourFormat.OKLCH ? Math.max(half, oklchW)
                : fieldFormats[1] == ColourFormat.OKLCH ? Math.min(half, w - GAP - oklchW) : half;
        for (int i = 0; i < 2; i++) {
            // The loop index is copied into a final local so that the responder can read
            // formatFields[at] later, after the field has been stored.
            int at = i;
            ColourFormat format = fieldFormats[i];
            class_342 field = controls.field(i == 0 ? x : x + firstW + GAP, y,
                    i == 0 ? firstW : w - firstW - GAP, model.text(format),
                    text -> typed(formatFields[at], text, t -> model.type(format, t)));
            // Each format field accepts at most sixteen characters.
            field.method_1880(16);
            field.method_47400(class_7919.method_47407(tr(format.name().toLowerCase(Locale.ROOT) + ".tip")));
            formatFields[i] = field;
        }

        y += ROW;

        // Pick this block, pick this screen, and dye, the three ways to bring a colour in from outside.
        int by = b.bottom() - PAD - 16;
        int bx = x;
        class_2561 block = tr("pick_block");
        class_2561 screen = tr("pick_screen");
        class_2561 dye = tr("dye");
        class_339 blockButton = controls.button(bx, by, block, this::armEyedropper);
        blockButton.method_47400(class_7919.method_47407(tr("pick_block.tip", Keys.EYEDROPPER.method_16007())));
        bx += blockButton.method_25368() + GAP;
        // A colour taken from the screen becomes the target and is also stored among the recent
        // colours.
        class_339 screenButton = controls.button(bx, by, screen, () -> ScreenPicker.arm(rgb -> {
            MatchState.setColour(Color.ofRgb(rgb));
            MatchState.remember();
        }));
        screenButton.method_47400(class_7919.method_47407(tr("pick_screen.tip")));
        bx += screenButton.method_25368() + GAP;
        class_339 dyeButton = controls.button(bx, by, dye, () -> toggle(Panel.DYE));
        // When giving items is not possible, the dye button is disabled and shows the reason as
        // its tooltip instead of the usual tip.
        Optional<class_2561> noGive = Give.whyNot();
        if (noGive.isPresent()) {
            Widgets.disable(dyeButton, noGive.get());
        } else {
            dyeButton.method_47400(class_7919.method_47407(tr("dye.tip")));
        }

        // What was just picked, as a strip above the buttons.
        int recentY = by - 12;
        int slidersY = recentY - 33 - 1;
        recent = new Bounds(x, recentY, w, STATUS_H);
        // The picker's main area runs from below the format fields down to 4 above the sliders,
        // and is never less than 8 high even when the tab is short.
        picker.layout(new Bounds(x, y, w, Math.max(8, slidersY - 4 - y)),
                new Bounds(x, slidersY, w, 33));

        // Right: the search settings and filters as a row of compact cyclers and chips, wrapping
        // onto further lines when they do not fit.
        Flow flow = new Flow(b.x() + lw, b.right() - PAD, b.y() + PAD);

        List<FaceChoice> faces = List.of(FaceChoice.values());
        // Each cycler is sized to its widest option, so its width does not jump as the user cycles
        // through the options.
        int faceW = widest(faces.stream().map(face -> lower("option.dorlafen.facechoice.", face)).toList());
        // Changing the default face stores it in the settings and tells MatchState about the
        // change.
        controls.cycler(flow.take(faceW), flow.y, faceW, null, faces, ModSettings.defaultFace,
                face -> lower("option.dorlafen.facechoice.", face), face -> {
                    ModSettings.defaultFace = face;
                    MatchState.changed();
                }, tr("face.tip"));

        List<Metric> metrics = List.of(Metric.values());
        int metricW = widest(metrics.stream().map(metric -> lower("option.dorlafen.metric.", metric)).toList());
        controls.cycler(flow.take(metricW), flow.y, metricW, null, metrics, MatchState.metric(),
                metric -> lower("option.dorlafen.metric.", metric), metric -> {
                    // The metric is stored by name in the settings, and MatchState.metric() is
                    // what reads it back here.
                    ModSettings.metric = metric.name();
                    MatchState.changed();
                }, tr("metric.tip"));

        class_2561 gridLabel = tr("grid");
        // Switching between grid and list rebuilds the layout, because the result list's row
        // height and row-count supplier differ between the two views.
        controls.add(new Chip(flow.take(Chip.width(gridLabel)), flow.y, gridLabel, () -> grid, () -> {
            grid = !grid;
            build();
        })).method_47400(class_7919.method_47407(tr("grid.tip")));

        // The viewing-distance slider takes the rest of the first line.
        int distanceW = flow.rest(70);
        distance = new Bounds(flow.x, flow.y, distanceW, 16);
        flow.line();

        List<BiomeMode> modes = List.of(BiomeMode.values());
        int modeW = widest(modes.stream().<class_2561>map(mode -> tr("biome." + mode.name().toLowerCase(Locale.ROOT))).toList());
        // A new biome mode closes the biome list, which only applies in CHOSEN mode, and rebuilds
        // the row so the biome button turns on or off with it.
        controls.cycler(flow.take(modeW), flow.y, modeW, null, modes, ModSettings.biomeMode,
                mode -> tr("biome." + mode.name().toLowerCase(Locale.ROOT)), mode -> {
                    ModSettings.biomeMode = mode;
                    if (panel == Panel.BIOMES) {
                        panel = Panel.NONE;
                    }
                    MatchState.changed();
                    build();
                }, tr("biome.tip"));

        class_2561 shading = tr("shading");
        controls.add(new Chip(flow.take(Chip.width(shading)), flow.y, shading,
                () -> ModSettings.shading, () -> {
                    ModSettings.shading = !ModSettings.shading;
                    MatchState.changed();
                })).method_47400(class_7919.method_47407(class_2561.method_43471("settings.dorlafen.shading.tip")));

        class_2561 find = tr("find_biome");
        findButton = controls.button(flow.take(Widgets.buttonWidth(find)), flow.y, find,
                () -> toggle(Panel.FIND_BIOME));
        findState();

        int biomeW = flow.rest(60);
        // Only the part after the namespace fits on the button: "minecraft:plains" shows as
        // "plains", and an id without a colon stays whole because indexOf returns -1 and the
        // substring starts at 0.
        String biomePath = ModSettings.biome.substring(ModSettings.biome.indexOf(':') + 1);
        // The biome button takes the rest of the line (at least 60 wide), and its label is cut
        // short with an ellipsis to fit inside the button's padding.
        class_339 biomeButton = controls.button(flow.x, flow.y, biomeW, class_2561.method_43470(ellipsis(f, biomePath, biomeW - 8)),
                () -> toggle(Panel.BIOMES));
        if (ModSettings.biomeMode != BiomeMode.CHOSEN) {
            Widgets.disable(biomeButton, tr("biome.pick.off"));
        } else {
            biomeButton.method_47400(class_7919.method_47407(tr("biome.pick.tip", ModSettings.biome)));
        }

        flow.line();

        // The common filters as chips, and one chip opening the panel with the rest, lit while any
        // of those are set.
        MatchFilters filters = MatchState.filters();
        // Options for the kind cycler: ALL first, then the name of each Kind; a null kind filter
        // shows as ALL.
        List<String> kinds = new ArrayList<>(List.of(ALL));
        for (Kind kind : Kind.values()) {
            kinds.add(kind.name());
        }
        int kindW = widest(kinds.stream().map(MatchTab::kindName).toList());
        controls.cycler(flow.take(kindW), flow.y, kindW, null, kinds,
                filters.kind == null ? ALL : filters.kind.name(), MatchTab::kindName, name -> {
                    filters.kind = name.equals(ALL) ? null : Kind.valueOf(name);
                    MatchState.changed();
                }, tr("filter.kind.tip"));

        chip(flow, "filter.cube", () -> filters.fullCube, () -> filters.fullCube = !filters.fullCube);
        chip(flow, "filter.solid", () -> filters.solid, () -> filters.solid = !filters.solid);
        chip(flow, "filter.opaque", () -> filters.opaque, () -> filters.opaque = !filters.opaque);

        class_2561 more = tr("filter.more");
        // The "more" chip is lit while its panel is open or while any of the filters that only
        // that panel sets is active.
        controls.add(new Chip(flow.take(Chip.width(more)), flow.y, more,
                () -> panel == Panel.FILTERS || filters.extras() > 0, () -> toggle(Panel.FILTERS)))
                .method_47400(class_7919.method_47407(tr("filter.more.tip")));

        // The results start one line below the last line of options; the status strip is at the
        // bottom of the right column, and the results fill the space between, at least one row
        // high.
        int top = flow.y + LINE + 1;
        statusLine = new Bounds(flow.left, b.bottom() - PAD - STATUS_H, flow.right - flow.left, STATUS_H);
        results = new Bounds(flow.left, top, flow.right - flow.left, Math.max(ROW, statusLine.y() - 1 - top));
        // Row counts are read on every frame, so they are given as suppliers rather than sizes.
        list = grid
                ? new Widgets.ScrollList(results, CELL,
                () -> shown == null ? 0 : (shown.matches.size() + columns() - 1) / columns())
                : new Widgets.ScrollList(results, ROW, () -> rows.size());

        // The panel is built last because its body is derived from the results bounds computed
        // just above.
        buildPanel();
    }

    /** A toggle chip, labelled, tipped, and pressed into a state change and a rebuilt result list. */
    private void chip(Flow flow, String key, BooleanSupplier on, Runnable flip) {
        // A chip's tooltip key is its label key with ".tip" appended.
        class_2561 label = tr(key);
        controls.add(new Chip(flow.take(Chip.width(label)), flow.y, label, on, () -> {
            flip.run();
            MatchState.changed();
        })).method_47400(class_7919.method_47407(tr(key + ".tip")));
    }

    /**
     * The widest of a set of option names, plus the cycler's padding, so a cycler is wide enough for
     * whichever of its options comes up.
     */
    private static int widest(List<class_2561> labels) {
        // The extra 10 leaves room for the cycler's own padding around the label.
        int w = 0;
        for (class_2561 label : labels) {
            w = Math.max(w, Widgets.tw(label));
        }
        return w + 10;
    }

    private static class_2561 kindName(String kind) {
        return class_2561.method_43471("kind.dorlafen." + kind.toLowerCase(Locale.ROOT));
    }

    static String ellipsis(class_327 font, String text, int width) {
        // Text that fits is returned whole; otherwise it is trimmed to the width left after the
        // ellipsis and the ellipsis is appended, with a floor of 0 when the width is smaller than
        // the ellipsis itself.
        if (font.method_1727(text) <= width) {
            return text;
        }
        return font.method_27523(text, Math.max(0, width - font.method_1727("…"))) + "…";
    }

    private int columns() {
        // Leaves 5 units for the scroll bar and fits as many whole cells as the rest allows, never
        // fewer than one; a results area 205 wide gives 200 / 20 = 10 columns.
        return Math.max(1, (results.w() - 5) / CELL);
    }

    private void toggle(Panel which) {
        // Pressing the open panel's control closes it, and any other panel replaces it; build()
        // then recreates the panel's widgets.
        panel = panel == which ? Panel.NONE : which;
        build();
    }

    /** The body under a panel's title bar, an inset frame inside {@link #results}. */
    private Bounds panelBody() {
        // Leaves the title bar on top and a one-unit frame on the left, right and bottom.
        return new Bounds(results.x() + 1, results.y() + HEAD, results.w() - 2, results.h() - HEAD - 1);
    }

    private void buildPanel() {
        // Each build starts a fresh widget set and an empty list, which the chosen panel then
        // replaces; so a panel's contents, such as the biome fits, are computed again on every
        // rebuild while it is open.
        panelWidgets = new Widgets();
        Bounds body = panelBody();
        panelList = new Widgets.ScrollList(body, ROW, () -> 0);
        switch (panel) {
            case FILTERS -> FilterControls.build(panelWidgets, body, false, this::build);
            case BIOMES -> {
                biomes = Tints.biomes();
                // The search box is given back its previous text and focused, and the list starts
                // one line below it, with 11-unit rows.
                class_342 box = panelWidgets.search(body.x() + 2, body.y() + 1, body.w() - 4,
                        tr("biome.search"), text -> biomeSearch = text.trim().toLowerCase(Locale.ROOT));
                box.method_1852(biomeSearch);
                panelWidgets.method_25395(box);
                panelList = new Widgets.ScrollList(new Bounds(body.x(), body.y() + LINE + 1, body.w(),
                        body.h() - LINE - 1), 11, () -> matchingBiomes().size());
            }
            case FIND_BIOME -> {
                // Fits are computed only when whyNoFind() finds nothing missing; otherwise the
                // list is empty and panel() shows the reason instead.
                fits = whyNoFind() == null ? fits() : List.of();
                panelList = new Widgets.ScrollList(body, ROW, () -> fits.size());
            }
            case DYE -> {
                // The dye list is computed for the colour current when the panel is built.
                dyes = Dye.items(MatchState.colour().rgb());
                panelList = new Widgets.ScrollList(body, ROW, () -> dyes.size());
            }
            default -> {
            }
        }
    }

    private List<class_5321<class_1959>> matchingBiomes() {
        // An empty search lists every biome; otherwise an id matches when it contains the search
        // text anywhere, so "plain" finds "minecraft:plains".
        if (biomeSearch.isEmpty()) {
            return biomes;
        }
        return biomes.stream().filter(key -> key.method_29177().toString().contains(biomeSearch)).toList();
    }

    /**
     * The find-a-biome button, greyed with the reason as its tooltip when there is nothing to find:
     * no tinted target block, or no colour to compare its tints with.
     */
    private void findState() {
        // Before the first build there is no button to update.
        if (findButton == null) {
            return;
        }
        class_2561 why = whyNoFind();
        // The button is active only when whyNoFind() returns null, and it shows either the reason
        // or its usual tip.
        findButton.field_22763 = why == null;
        findButton.method_47400(class_7919.method_47407(why != null ? why : tr("find_biome.tip")));
    }

    private static class_2561 whyNoFind() {
        // Finding a biome needs a tinted target block and a colour to compare it with; the first
        // missing one decides the message.
        Entry e = MatchState.entry();
        if (e == null || !e.tinted()) {
            return tr("find_biome.no_block");
        }
        if (MatchState.lastFlat() == null) {
            return tr("find_biome.no_colour");
        }
        return null;
    }

    /** The five biomes whose tint brings the target block closest to the wanted colour. */
    private static List<BiomeFit> fits() {
        // For each biome, the target block's colour is computed under that biome's tint and
        // measured against the wanted colour with the current metric.
        Entry e = MatchState.entry();
        Color wanted = MatchState.lastFlat();
        Metric metric = MatchState.metric();
        List<BiomeFit> all = new ArrayList<>();
        for (class_5321<class_1959> key : Tints.biomes()) {
            Color c = Target.of(e, MatchState.entryState(), MatchState.entryFace(),
                    TintContext.biome(key)).colour();
            all.add(new BiomeFit(key, c, metric.distance(wanted, c)));
        }
        // Sorted by distance with ties broken by biome id, so the order is stable; the five
        // closest, or fewer when there are fewer biomes, are copied into an unmodifiable list.
        all.sort(Comparator.comparingDouble(BiomeFit::distance)
                .thenComparing(fit -> fit.biome.method_29177().toString()));
        return List.copyOf(all.subList(0, Math.min(5, all.size())));
    }

    /** Take a biome as the one the match is computed under, and close the panel. */
    private void chooseBiome(class_5321<class_1959> key) {
        // Choosing a biome also switches the mode to CHOSEN, so the choice takes effect at once.
        ModSettings.biomeMode = BiomeMode.CHOSEN;
        ModSettings.biome = key.method_29177().toString();
        panel = Panel.NONE;
        MatchState.changed();
        build();
    }

    /**
     * Write the colour into every field except {@code except}, so the field being typed into is not
     * rewritten under the cursor.
     */
    private void fill(class_342 except) {
        // Nothing to fill before build() has created the fields.
        if (hexField == null) {
            return;
        }
        TargetModel model = picker.model;
        // While filling is set, typed() ignores the responders that these writes trigger, so the
        // fields do not parse their own new text back into the model.
        filling = true;
        if (hexField != except) {
            hexField.method_1852(model.hex());
        }
        for (int i = 0; i < 2; i++) {
            if (formatFields[i] != except) {
                formatFields[i].method_1852(model.text(fieldFormats[i]));
            }
        }
        // Each rewritten field also goes back to the normal text colour, clearing any bad-input
        // colour left from typing.
        for (class_342 field : List.of(hexField, formatFields[0], formatFields[1])) {
            if (field != except) {
                field.method_1868(0xFFE0E0E0);
            }
        }
        filling = false;
    }

    /** A field that couldn't be read says so, and keeps the last colour it understood. */
    private void typed(class_342 field, String text, Predicate<String> take) {
        // Returns early while fill() is writing, and when the field reference is still null.
        if (filling || field == null) {
            return;
        }
        // take parses the text into the model and reports success; on failure the field turns the
        // bad colour and nothing else changes, so the model and the other fields keep the last
        // colour that was read.
        boolean valid = take.test(text);
        field.method_1868(valid ? 0xFFE0E0E0 : Theme.FIELD_BAD);
        if (!valid) {
            return;
        }
        // Only after a valid read are the other fields rewritten; the field being typed into is
        // skipped so its cursor and text stay as they are.
        fill(field);
        adopt();
    }

    /**
     * Every picker change updates the fields and the shared colour; only a settled change is also
     * stored among the recent colours.
     */
    private void picked(boolean settled) {
        fill(null);
        adopt();
        if (settled) {
            MatchState.remember();
        }
    }

    /** Follow the picker's current value, and ask for matches for it. */
    private void adopt() {
        MatchState.setColour(picker.model.colour());
        // Recording the new revision at once stops sync() from treating this change as coming from
        // outside and writing the colour back into the picker and the fields.
        seenRevision = MatchState.revision();
        search.request();
    }

    private void status(class_2561 message) {
        status = message;
        // A new message replaces any current one and restarts the timer.
        statusUntil = class_156.method_658() + STATUS_MS;
    }

    private void sync() {
        BlockIndex index = BlockIndex.get();
        // Order matters here: targets handed over from other tabs come first, then the screen's
        // pending target, then change detection, so a target set in this call is noticed and
        // searched in the same frame.
        MatchState.follow();

        if (Handoff.matchTarget != null || Handoff.matchFilter != null) {
            // Both handoff fields are cleared before they are used, so each handoff is taken only
            // once.
            Object target = Handoff.matchTarget;
            String filter = Handoff.matchFilter;
            Handoff.matchTarget = null;
            Handoff.matchFilter = null;

            // A colour target is also reduced to OKLCH so the filter preset can centre on it; any
            // other kind of target leaves around null.
            Oklch around = target instanceof Color c ? c.oklch()
                    : target instanceof Oklch o ? o : null;
            // A non-empty filter replaces the current filters with a preset, then rebuilds so the
            // chips and cyclers show it.
            if (filter != null && !filter.isEmpty()) {
                MatchState.resetFilters();
                MatchState.filters().preset(filter, around);
                build();
            }
            // An Entry becomes the target block with no particular face; a colour target is kept
            // as given when it is a Color and is otherwise rebuilt from its OKLCH values.
            if (target instanceof Entry e) {
                MatchState.setEntry(e, Face.ANY, null);
            } else if (around != null) {
                MatchState.setColour(target instanceof Color direct ? direct : Color.ofOklch(around));
                MatchState.remember();
            }
        }

        Object pending = ChromaScreen.pendingTarget;
        // A pending RGB number is taken at once, while a pending block id is taken only once the
        // index is ready, because states are looked up in it.
        if (pending instanceof Integer rgb) {
            ChromaScreen.pendingTarget = null;
            MatchState.setColour(Color.ofRgb(rgb));
            MatchState.remember();
        } else if (pending instanceof String id && index.ready()) {
            ChromaScreen.pendingTarget = null;
            class_2960 key = class_2960.method_12829(id);
            // An id that does not parse, or that names no known block, gives an empty list and so
            // a status message naming the id; otherwise the first indexed state becomes the
            // target.
            List<Entry> states = key == null ? List.of()
                    : class_7923.field_41175.method_17966(key).map(index::statesOf).orElse(List.of());
            if (states.isEmpty()) {
                status(tr("not_indexed", id));
            } else {
                MatchState.setEntry(states.getFirst(), Face.ANY, null);
            }
        } else if (pending != null && !(pending instanceof String)) {
            // An id waits until the index is ready; anything else pending is not a target here.
            ChromaScreen.pendingTarget = null;
        }

        // When the shared state changed elsewhere, the picker takes its colour only if it differs,
        // so the fields are not rewritten needlessly; the tint cache and the find button are
        // refreshed, and a search is requested.
        if (MatchState.revision() != seenRevision) {
            seenRevision = MatchState.revision();
            if (!picker.model.colour().equals(MatchState.colour())) {
                picker.model.setColour(MatchState.colour());
                fill(null);
            }
            ranges.clear();
            findState();
            search.request();
        }

        // A rebuilt index invalidates the expansion and the tint cache, and the results have to be
        // searched again.
        if (index.version() != seenVersion) {
            seenVersion = index.version();
            expanded = null;
            ranges.clear();
            search.request();
        }

        // A search starts only when the debounce reports a run that is due.
        int run = search.poll();
        if (run >= 0) {
            start(run);
        }
    }

    /** Compute on the worker, render on the client thread, and discard whatever arrives late. */
    private void start(int run) {
        BlockIndex index = BlockIndex.get();
        // Nothing runs while the index is not ready.
        if (!index.ready()) {
            return;
        }
        // The target and query are read here on the client thread, so the worker only uses these
        // values and does not touch the shared state.
        Target target = MatchState.target();
        Query query = MatchState.query(ModSettings.resultCount);
        class_310 mc = class_310.method_1551();
        WORKER.execute(() -> {
            List<BlockIndex.Match> found;
            try {
                found = index.closest(target, query);
            } catch (RuntimeException e) {
                DorlaFenClient.LOGGER.warn("A match search failed", e);
                found = List.of();
            }
            List<BlockIndex.Match> matches = found;
            // The result goes back to the client thread, and a run that is no longer the latest is
            // dropped, so a slow older search cannot overwrite a newer one.
            mc.execute(() -> {
                if (!search.current(run)) {
                    return;
                }
                shown = new Shown(matches, target, query.scale, query.tint, query.metric);
                rows();
            });
        });
    }

    /**
     * Flattens the matches into rows; in list view the expanded match is followed by a row for
     * each member of its material set, each measured at its best face by the same EMD the search
     * used, and then by one make-a-palette row.
     */
    private void rows() {
        List<Row> out = new ArrayList<>();
        BlockIndex index = BlockIndex.get();
        if (shown != null) {
            for (BlockIndex.Match match : shown.matches) {
                List<Entry> set = index.materialSet(match.entry());
                // hasSet marks results that belong to a set of more than one block, which is what
                // gives them an expand triangle.
                out.add(new Row(RESULT, match.entry(), match.face(), match.distance(), set.size() > 1));
                if (sameBlock(expanded, match.entry()) && !grid) {
                    for (Entry member : set) {
                        Face face = member.bestFace(shown.target, shown.scale, shown.metric, shown.tint);
                        double d = shown.target.distribution(shown.scale)
                                .emd(member.face(face, shown.tint).distribution(shown.scale), shown.metric);
                        out.add(new Row(MEMBER, member, face, d, false));
                    }
                    out.add(new Row(MAKE, match.entry(), match.face(), 0.0, false));
                }
            }
        }
        rows = out;

        class_327 f = class_310.method_1551().field_1772;
        // Measured over every row, members and make rows included, so the kind column shares one x
        // position.
        kindWidth = 0;
        for (Row row : out) {
            kindWidth = Math.max(kindWidth, f.method_27525(kindName(row.entry.kind().name())));
        }
    }

    @Override
    public void render(class_332 g, Bounds bounds, int mouseX, int mouseY, float delta) {
        // sync() runs before drawing, so the frame already reflects any change and any result that
        // has arrived.
        sync();
        class_327 font = class_310.method_1551().field_1772;
        // hovered is cleared here and set again by whichever row is drawn under the mouse; tooltip
        // lines are gathered in tip and drawn last so they sit above everything.
        hovered = null;
        List<class_2561> tip = new ArrayList<>();

        target(g, font, 1.0F, mouseX, mouseY, tip);
        controls.render(g, mouseX, mouseY, delta);
        distance(g, font, mouseX, mouseY, tip);
        if (panel == Panel.NONE) {
            results(g, font, 1.0F, mouseX, mouseY, tip);
        } else {
            panel(g, font, mouseX, mouseY, delta, tip);
        }

        // Status messages are shown only until their time runs out.
        if (status != null && class_156.method_658() < statusUntil) {
            g.method_51433(font, ellipsis(font, status.getString(), statusLine.w() - 4),
                    statusLine.x() + 2, statusLine.y() + 1, Theme.TEXT, false);
        }

        // No tooltips while the picker or the distance slider is being dragged.
        if (!tip.isEmpty() && !picker.dragging() && !draggingDistance) {
            DeferredTooltips.components(font, tip, mouseX, mouseY);
        }
    }

    /** The target, its hex text, and the results, drawn without interaction. */
    @Override
    public void renderPinned(class_332 g, Bounds bounds, float opacity) {
        // Draws with mouse coordinates of -1, so no hover, highlight or tooltip appears; the hex
        // text is drawn directly because the text fields are not rendered here.
        sync();
        class_327 font = class_310.method_1551().field_1772;
        List<class_2561> none = new ArrayList<>();
        target(g, font, opacity, -1, -1, none);
        g.method_51433(font, picker.model.hex(), swatch.right() + 4, swatch.y() + 4,
                ARGB.multiplyAlpha(Theme.TEXT, opacity), false);
        results(g, font, opacity, -1, -1, none);
    }

    private void target(class_332 g, class_327 font, float opacity, int mouseX, int mouseY, List<class_2561> tip) {
        Entry entry = MatchState.entry();
        // The backing is painted as three rectangles: the left column, the strip above the results
        // and the strip below them, so the results area keeps its own backing.
        g.method_25294(area.x(), area.y(), results.x() - 1, area.bottom(), ARGB.multiplyAlpha(Theme.BACKING, opacity));
        g.method_25294(results.x() - 1, area.y(), area.right(), results.y(),
                ARGB.multiplyAlpha(Theme.BACKING, opacity));
        g.method_25294(results.x() - 1, results.bottom(), area.right(), area.bottom(),
                ARGB.multiplyAlpha(Theme.BACKING, opacity));

        // The slot, which takes the held block on click and walks the hotbar on scroll.
        g.method_25294(slot.x(), slot.y(), slot.right(), slot.bottom(), ARGB.multiplyAlpha(Theme.BORDER, opacity));
        g.method_25294(slot.x() + 1, slot.y() + 1, slot.right() - 1, slot.bottom() - 1,
                ARGB.multiplyAlpha(Theme.WELL, opacity));
        if (entry != null) {
            Widgets.blockIcon(g, entry.block(), slot.x() + 1, slot.y() + 1);
        }
        if (slot.contains(mouseX, mouseY)) {
            g.method_25294(slot.x() + 1, slot.y() + 1, slot.right() - 1, slot.bottom() - 1, Theme.veil(64));
            if (entry != null) {
                tip.add(targetName());
            }
            tip.add(tr("slot.tip").method_54663(Theme.TIP_DIM));
            tip.add(tr("slot.tip.scroll").method_54663(Theme.TIP_DIM));
        }

        // The target colour, drawn opaque in its own swatch.
        g.method_25294(swatch.x(), swatch.y(), swatch.right(), swatch.bottom(), ARGB.multiplyAlpha(0xFF000000, opacity));
        g.method_25294(swatch.x() + 1, swatch.y() + 1, swatch.right() - 1, swatch.bottom() - 1,
                ARGB.multiplyAlpha(0xFF000000 | MatchState.colour().rgb(), opacity));
        if (swatch.contains(mouseX, mouseY)) {
            tip.add(entry == null
                    ? tr("target.colour", MatchState.colour().hex())
                    : tr("target.block", targetName(), Eyedropper.faceName(MatchState.entryFace()), MatchState.colour().hex()));
        }

        picker.render(g, font, opacity);

        // The last colours picked, one click to pick again.
        List<Integer> colours = MatchState.recent();
        // The strip is split into RecentColours.KEPT equal cells; cells without a colour are drawn
        // only as outlines, and the hover test leaves out the one-unit gap at the right of each
        // cell.
        int cw = recent.w() / RecentColours.KEPT;
        for (int i = 0; i < RecentColours.KEPT; i++) {
            int rx = recent.x() + i * cw;
            if (i < colours.size()) {
                g.method_25294(rx, recent.y(), rx + cw - 1, recent.bottom(), ARGB.multiplyAlpha(0xFF000000, opacity));
                g.method_25294(rx + 1, recent.y() + 1, rx + cw - 2, recent.bottom() - 1,
                        ARGB.multiplyAlpha(0xFF000000 | colours.get(i), opacity));
                if (mouseX >= rx && mouseX < rx + cw - 1 && mouseY >= recent.y() && mouseY < recent.bottom()) {
                    tip.add(tr("recent.tip", String.format("#%06X", colours.get(i))));
                }
            } else {
                g.method_49601(rx, recent.y(), cw - 1, recent.h(), ARGB.multiplyAlpha(Theme.CHIP, opacity));
            }
        }
    }

    private static class_2561 targetName() {
        // Assumes a target block is set; it is only called when MatchState.entry() is not null.
        String properties = MatchState.entryProperties();
        return properties.isEmpty() ? MatchState.entry().name()
                : tr("name_with_state", MatchState.entry().name(), properties);
    }

    /** The block's name, with its state when it has one. */
    private static class_2561 entryName(Entry e) {
        return e.properties().isEmpty() ? e.name() : tr("name_with_state", e.name(), e.properties());
    }

    // The slider runs logarithmically from 1 to 192 blocks.
    private static double distanceAt(int blocks) {
        // Maps a block count to a slider position from 0 to 1: 1 block gives 0, VIEW_FAR gives 1,
        // and the square root of VIEW_FAR lands in the middle.
        return Math.log(blocks) / Math.log(ModSettings.VIEW_FAR);
    }

    private static int blocksAt(double t) {
        // The inverse of distanceAt(), rounded to a whole block count and kept between 1 and
        // VIEW_FAR.
        return Math.clamp(Math.round(Math.exp(t * Math.log(ModSettings.VIEW_FAR))), 1, ModSettings.VIEW_FAR);
    }

    private void distance(class_332 g, class_327 font, int mouseX, int mouseY, List<class_2561> tip) {
        Bounds d = distance;
        class_310 mc = class_310.method_1551();
        // The knob stays highlighted during a drag even after the mouse leaves the slider.
        boolean over = d.contains(mouseX, mouseY) || draggingDistance;
        g.method_25294(d.x(), d.y(), d.right(), d.bottom(), Theme.BORDER);
        g.method_25294(d.x() + 1, d.y() + 1, d.right() - 1, d.bottom() - 1, Theme.WELL);

        // The track is inset by 3 units on each side so the knob stays inside the frame at both
        // ends.
        int track = d.w() - 6;
        int x0 = d.x() + 3;
        // Reference marks from Viewing, drawn under the knob.
        for (double mark : Viewing.blockMarks(mc.method_22683().method_4506(),
                mc.field_1690.method_41808().method_41753())) {
            // Marks below one block or at VIEW_FAR and beyond are skipped, since their log
            // position would fall outside the track.
            if (mark < 1 || mark >= ModSettings.VIEW_FAR) {
                continue;
            }
            int mx = x0 + (int) Math.round(Math.log(mark) / Math.log(ModSettings.VIEW_FAR) * track);
            g.method_25294(mx, d.bottom() - 4, mx + 1, d.bottom() - 1, Theme.DIM);
        }
        int kx = x0 + (int) Math.round(distanceAt(ModSettings.viewingDistance) * track);
        g.method_25294(kx - 1, d.y() + 1, kx + 2, d.bottom() - 1, over ? Theme.STRONG : Theme.HIGHLIGHT);

        // The label reads as far at VIEW_FAR, in the singular at 1 block, and as a block count
        // otherwise.
        boolean far = ModSettings.viewingDistance >= ModSettings.VIEW_FAR;
        class_2561 label = far ? tr("distance.far")
                : ModSettings.viewingDistance == 1 ? tr("distance.block")
                : tr("distance.blocks", ModSettings.viewingDistance);
        int lw = font.method_27525(label);
        // The label is drawn on the half of the slider away from the knob, so the knob never
        // covers it.
        int lx = kx < d.x() + d.w() / 2 ? d.right() - lw - 4 : d.x() + 4;
        g.method_51439(font, label, lx, d.y() + 4, Theme.TEXT, false);

        if (d.contains(mouseX, mouseY)) {
            tip.add(tr("distance.tip"));
            tip.add(tr("distance.scale", MatchState.scale().texels).method_54663(Theme.TIP_DIM));
        }
    }

    private void setDistance(double mx) {
        // Converts the mouse x into a position along the same inset track that drawing uses,
        // clamped to 0..1; the setting changes, and MatchState is told, only when the rounded
        // block count is different.
        double t = (mx - distance.x() - 3.0) / Math.max(1, distance.w() - 6);
        int blocks = blocksAt(Math.clamp(t, 0.0, 1.0));
        if (blocks == ModSettings.viewingDistance) {
            return;
        }
        ModSettings.viewingDistance = blocks;
        MatchState.changed();
    }

    private void results(class_332 g, class_327 font, float opacity, int mouseX, int mouseY, List<class_2561> tip) {
        BlockIndex index = BlockIndex.get();
        Bounds r = results;
        // With the index ready and a result present the matches are drawn; otherwise a searching
        // or building message is shown, with a progress bar while the index builds.
        g.method_25294(r.x(), r.y(), r.right(), r.bottom(), ARGB.multiplyAlpha(Theme.sink(96), opacity));

        if (index.ready() && shown != null) {
            if (shown.matches.isEmpty()) {
                Widgets.centred(g, tr("no_results"), r.x() + r.w() / 2, r.y() + r.h() / 2 - 4,
                        ARGB.multiplyAlpha(Theme.DIM, opacity));
                return;
            }
            if (grid) {
                int cols = columns();
                list.render(g, mouseX, mouseY, (gfx, line, x, y, w, h, over) -> {
                    // Each scroll line draws up to cols thumbnails; the last line stops at the end
                    // of the matches.
                    for (int c = 0; c < cols && line * cols + c < shown.matches.size(); c++) {
                        BlockIndex.Match m = shown.matches.get(line * cols + c);
                        int cx = x + GAP + c * CELL;
                        boolean on = over && mouseX >= cx && mouseX < cx + CELL;
                        Thumbnails.draw(gfx, m.entry(), m.face(), shown.scale, shown.tint,
                                cx + 2, y + 2, 16, opacity);
                        if (on) {
                            gfx.method_49601(cx + 1, y + 1, CELL - 2, CELL - 2, Theme.STRONG);
                            // A grid cell has no stored row, so a temporary result row is made for
                            // the tooltip and for the recipe key.
                            hovered = new Row(RESULT, m.entry(), m.face(), m.distance(), false);
                            describe(hovered, BODY, tip);
                        }
                    }
                });
            } else {
                list.render(g, mouseX, mouseY, (gfx, i, x, y, w, h, over) ->
                        row(gfx, font, rows.get(i), x, y, w, h, over, opacity, mouseX, tip));
            }
            // While the index is rebuilding, old results stay visible with a thin progress bar
            // across their top.
            if (index.building()) {
                bar(g, r.x(), r.y(), r.w(), index.progress(), opacity);
            }
            return;
        }

        class_2561 text = index.ready() ? tr("searching")
                : tr("building", Math.round(index.progress() * 100.0F));
        Widgets.centred(g, text, r.x() + r.w() / 2, r.y() + r.h() / 2 - 10,
                ARGB.multiplyAlpha(Theme.DIM, opacity));
        if (!index.ready()) {
            bar(g, r.x() + 20, r.y() + r.h() / 2 + 4, r.w() - 40, index.progress(), opacity);
        }
    }

    private static void bar(class_332 g, int x, int y, int w, float progress, float opacity) {
        // A two-unit track with the filled part drawn over it, the progress clamped to 0..1 so the
        // bar never overflows.
        g.method_25294(x, y, x + w, y + 2, ARGB.multiplyAlpha(Theme.CHIP, opacity));
        g.method_25294(x, y, x + Math.round(w * Math.clamp(progress, 0.0F, 1.0F)), y + 2,
                ARGB.multiplyAlpha(Theme.HIGHLIGHT, opacity));
    }

    /**
     * MAKE rows are one body; otherwise the left 10 units expand a set, when the row has one, and
     * the right 13 units add to the palette. With x 0 and w 200, mx 5 expands, mx 190 adds, and mx
     * 100 is the body.
     */
    private static int zone(Row row, int x, int w, double mx) {
        if (row.type == MAKE) {
            return BODY;
        }
        if (row.hasSet && mx < x + 10) {
            return EXPAND;
        }
        if (mx >= x + w - 13) {
            return ADD;
        }
        return BODY;
    }

    /**
     * Laid out from both ends: the icon and name from the left, and from the right the add button,
     * thumbnail, mean swatch, kind, badge and optional distance; the name gets whatever width is
     * left.
     */
    private void row(class_332 g, class_327 font, Row row, int x, int y, int w, int h, boolean over,
                     float opacity, int mouseX, List<class_2561> tip) {
        int zone = over ? zone(row, x, w, mouseX) : -1;
        // Member and make rows get a darker backing so they read as part of the result above them.
        if (row.type != RESULT) {
            g.method_25294(x, y, x + w, y + h, ARGB.multiplyAlpha(Theme.sink(56), opacity));
        }
        if (over) {
            g.method_25294(x, y, x + w, y + h, Theme.veil(32));
        }
        int text = ARGB.multiplyAlpha(Theme.TEXT, opacity);
        int dim = ARGB.multiplyAlpha(Theme.DIM, opacity);

        if (row.type == MAKE) {
            // Without a current palette the make row is greyed, and its tooltip says so.
            boolean can = PaletteSink.current() != null;
            class_2561 label = tr("make_palette", BlockIndex.get().materialSet(row.entry).size());
            g.method_51439(font, label, x + 28, y + 5,
                    can ? (over ? Theme.STRONG : ARGB.multiplyAlpha(Theme.HIGHLIGHT, opacity)) : ARGB.multiplyAlpha(Theme.GREYED, opacity),
                    false);
            if (over) {
                tip.add(can ? tr("make_palette.tip") : tr("no_palette"));
            }
            return;
        }

        Entry e = row.entry;
        // Member rows are indented by 12 units under their result.
        int left = x + (row.type == MEMBER ? 12 : 1);
        if (row.hasSet) {
            triangle(g, left + 2, y + h / 2, sameBlock(expanded, e), zone == EXPAND ? Theme.STRONG : dim);
        }
        left += 9;

        // The block's item icon, or its mean colour when it has no item.
        class_1799 icon = new class_1799(e.block());
        if (icon.method_7960()) {
            Widgets.swatch(g, left + 2, y + 3, 12, 12, e.face(row.face, shown.tint).mean(shown.scale).rgb());
        } else {
            Widgets.blockIcon(g, icon, left, y + 1);
        }
        if (e.tinted()) {
            // A small corner mark flags a tinted block.
            g.method_25294(left + 11, y + 11, left + 16, y + 16, ARGB.multiplyAlpha(0xFF10140F, opacity));
            g.method_25294(left + 12, y + 12, left + 16, y + 16, ARGB.multiplyAlpha(0xFF6FC45A, opacity));
        }
        left += 18;

        // The add button is a small box holding a plus made of a horizontal and a vertical bar,
        // greyed when no palette can receive the block.
        int right = x + w - 1;
        boolean can = PaletteSink.current() != null;
        g.method_25294(right - 11, y + 3, right, y + 14,
                ARGB.multiplyAlpha(zone == ADD && can ? Theme.LIT_HOVER : Theme.CHIP, opacity));
        g.method_25294(right - 9, y + 8, right - 2, y + 9, ARGB.multiplyAlpha(can ? Theme.TEXT : Theme.GREYED, opacity));
        g.method_25294(right - 6, y + 5, right - 5, y + 12, ARGB.multiplyAlpha(can ? Theme.TEXT : Theme.GREYED, opacity));
        right -= 13;

        TextureStats stats = e.face(row.face, shown.tint);
        Thumbnails.draw(g, e, row.face, shown.scale, shown.tint, right - 16, y + 1, 16, opacity);
        right -= 18;
        g.method_25294(right - 12, y + 3, right, y + 15, ARGB.multiplyAlpha(0xFF000000, opacity));
        g.method_25294(right - 11, y + 4, right - 1, y + 14,
                ARGB.multiplyAlpha(0xFF000000 | stats.mean(shown.scale).rgb(), opacity));
        right -= 15;

        // The kind text sits in a column kindWidth wide, so it lines up across rows.
        right -= kindWidth;
        g.method_51439(font, kindName(e.kind().name()), right, y + 5, dim, false);
        right -= 10;
        badge(g, right, y + 5, stats.badge(), dim);
        right -= 4;

        // With the distance shown, it is drawn in three decimals or one, as deltaE() chooses.
        if (ModSettings.showDeltaE) {
            String de = deltaE(row.distance, shown.metric);
            right -= font.method_1727(de);
            g.method_51433(font, de, right, y + 5, text, false);
            right -= 4;
        }

        // The name, with its state after it in the dim colour, cut short at the end when it does
        // not fit.
        String name = e.name().getString();
        // The state is appended after a comma and drawn dimmer; "Oak Stairs, facing=north" cut to
        // "Oak Stairs, fac…" draws "Oak Stairs" in the text colour and ", fac…" dim, while a cut
        // inside the name, such as "Oak St…", is drawn whole in the text colour.
        String note = e.properties().isEmpty() ? "" : ", " + e.properties();
        String fitted = ellipsis(font, name + note, right - left);
        String shownName = fitted.startsWith(name) ? name : fitted;
        g.method_51433(font, shownName, left, y + 5, text, false);
        if (fitted.length() > name.length()) {
            g.method_51433(font, fitted.substring(name.length()), left + font.method_1727(name), y + 5, dim, false);
        }
        // In the all-biomes mode a tinted block gets a strip of its biome tints along the bottom
        // of its row, at least 8 wide.
        if (ModSettings.biomeMode == BiomeMode.ALL && e.tinted()) {
            strip(g, e, row.face, left, y + h - 3, Math.max(8, right - left), opacity);
        }

        if (over) {
            hovered = row;
            describe(row, zone, tip);
        }
    }

    private static boolean sameBlock(Entry a, Entry b) {
        // Compares block ids, so two states of the same block count as the same block; null on
        // either side is never the same.
        return a != null && b != null && a.id().equals(b.id());
    }

    private static void triangle(class_332 g, int x, int cy, boolean open, int colour) {
        // Three rows of decreasing length: pointing down for an open set, pointing right for a
        // closed one.
        for (int i = 0; i < 3; i++) {
            if (open) {
                g.method_25294(x + i, cy - 1 + i, x + 5 - i, cy + i, colour);
            } else {
                g.method_25294(x + i, cy - 2 + i, x + i + 1, cy + 3 - i, colour);
            }
        }
    }

    /** A small icon for the texture's badge: an empty box when flat, a pattern otherwise. */
    private static void badge(class_332 g, int x, int y, Badge badge, int colour) {
        // A busy texture gets a checkerboard of dots inside the box, and any other non-flat
        // texture gets three scattered dots.
        g.method_49601(x, y, 7, 7, colour);
        if (badge == Badge.FLAT) {
            return;
        }
        for (int j = 0; j < 5; j++) {
            for (int i = 0; i < 5; i++) {
                boolean on = badge == Badge.BUSY
                        ? (i + j) % 2 == 0
                        : (i == 1 && j == 1) || (i == 3 && j == 2) || (i == 1 && j == 3);
                if (on) {
                    g.method_25294(x + 1 + i, y + 1 + j, x + 2 + i, y + 2 + j, colour);
                }
            }
        }
    }

    /** The tints this block takes across biomes, darkest to lightest. */
    private void strip(class_332 g, Entry e, Face face, int x, int y, int w, float opacity) {
        // Computed once per entry and kept in ranges: untinted values (-1) and repeated tints are
        // dropped, and the rest are ordered by OKLCH lightness.
        int[] tints = ranges.computeIfAbsent(e, key -> {
            int[] all = Tints.tintsAcross(e, face).stream().filter(t -> t != -1).mapToInt(Integer::intValue).distinct().toArray();
            return Arrays.stream(all).boxed()
                    .sorted(Comparator.comparingDouble(t -> Color.ofRgb(t).oklch().l()))
                    .mapToInt(Integer::intValue).toArray();
        });
        // Integer division spreads the width over the tints so neighbouring segments meet without
        // gaps; an empty list draws nothing.
        for (int i = 0; i < tints.length; i++) {
            g.method_25294(x + i * w / tints.length, y, x + (i + 1) * w / tints.length, y + 2,
                    ARGB.multiplyAlpha(0xFF000000 | tints[i], opacity));
        }
    }

    private static String deltaE(double d, Metric metric) {
        // Metrics whose just-noticeable difference is below 1 get three decimals and others one,
        // so a distance of 0.0234 shows as "0.023" or "0.0" respectively.
        return String.format(Locale.ROOT, metric.justNoticeable() < 1.0 ? "%.3f" : "%.1f", d);
    }

    /** The tooltip for a row, depending on the zone under the mouse. */
    private void describe(Row row, int zone, List<class_2561> tip) {
        // The expand and add zones have their own one-line tips; the body gets the full
        // description and the list of actions.
        if (zone == EXPAND) {
            tip.add(tr("set.tip"));
            return;
        }
        if (zone == ADD) {
            tip.add(PaletteSink.current() != null ? tr("add.tip") : tr("no_palette"));
            return;
        }
        Entry e = row.entry;
        TextureStats stats = e.face(row.face, shown.tint);
        tip.add(entryName(e));
        tip.add(class_2561.method_43470(e.toString()).method_54663(Theme.TIP_DIM));
        tip.add(tr("row.facts", deltaE(row.distance, shown.metric), Eyedropper.faceName(row.face),
                lower("badge.dorlafen.", stats.badge()),
                kindName(e.kind().name()), stats.mean(shown.scale).hex()).method_54663(Theme.TIP_DIM));
        if (e.tinted()) {
            tip.add(tr("row.tinted").method_54663(Theme.TIP_TINT));
        }
        // When giving is not possible, the give line is greyed and carries the reason.
        Optional<class_2561> noGive = Give.whyNot();
        tip.add(noGive.isPresent() ? tr("row.give.off", noGive.get()).method_54663(Theme.TIP_GREYED)
                : tr("row.give").method_54663(Theme.TIP_DIM));
        tip.add(tr("row.copy").method_54663(Theme.TIP_DIM));
        tip.add(tr("row.gradient").method_54663(Theme.TIP_DIM));
        // In grid view there is no add zone, so the tip describes the modifier-click that adds
        // instead.
        if (grid) {
            tip.add(tr("row.add").method_54663(PaletteSink.current() != null ? Theme.TIP_DIM : Theme.TIP_GREYED));
        }
        tip.add(tr("row.recipe", Keys.RECIPE.method_16007()).method_54663(RecipeViewers.available() ? Theme.TIP_DIM : Theme.TIP_GREYED));
    }

    private void panel(class_332 g, class_327 font, int mouseX, int mouseY, float delta, List<class_2561> tip) {
        Bounds r = results;
        // A filled frame with the panel's title read from a key built from the panel name, such as
        // "panel.biomes".
        g.method_25294(r.x(), r.y(), r.right(), r.bottom(), Theme.PANEL);
        g.method_49601(r.x(), r.y(), r.w(), r.h(), Theme.BORDER);
        g.method_51439(font, tr("panel." + panel.name().toLowerCase(Locale.ROOT)), r.x() + 5, r.y() + 3, Theme.TEXT, false);

        Bounds close = closeButton();
        boolean overClose = close.contains(mouseX, mouseY);
        int cx = close.x() + close.w() / 2;
        int cy = close.y() + close.h() / 2;
        int c = overClose ? Theme.STRONG : Theme.DIM;
        // The close mark is two diagonals of six one-unit squares crossing at the centre of the
        // close box.
        for (int i = -3; i <= 2; i++) {
            g.method_25294(cx + i, cy + i, cx + i + 1, cy + i + 1, c);
            g.method_25294(cx + i, cy - 1 - i, cx + i + 1, cy - i, c);
        }

        panelWidgets.render(g, mouseX, mouseY, delta);
        switch (panel) {
            case BIOMES -> {
                List<class_5321<class_1959>> listed = matchingBiomes();
                panelList.render(g, mouseX, mouseY, (gfx, idx, x, y, w, h, over) -> {
                    String id = listed.get(idx).method_29177().toString();
                    if (over) {
                        gfx.method_25294(x, y, x + w, y + h, Theme.veil(32));
                    }
                    // The biome currently chosen in the settings is highlighted in the list.
                    gfx.method_51433(font, ellipsis(font, id, w - 8), x + 4, y + 2,
                            id.equals(ModSettings.biome) ? Theme.HIGHLIGHT : Theme.TEXT, false);
                });
                if (listed.isEmpty()) {
                    Widgets.centred(g, tr("biome.none"), r.x() + r.w() / 2, r.y() + r.h() / 2, Theme.DIM);
                }
            }
            case FIND_BIOME -> {
                panelList.render(g, mouseX, mouseY, (gfx, idx, x, y, w, h, over) -> {
                    BiomeFit fit = fits.get(idx);
                    if (over) {
                        gfx.method_25294(x, y, x + w, y + h, Theme.veil(32));
                    }
                    Widgets.swatch(gfx, x + 4, y + 3, 12, 12, fit.colour.rgb());
                    // The distance is drawn at the right edge and the biome id is cut to the width
                    // left before it.
                    String de = deltaE(fit.distance, MatchState.metric());
                    gfx.method_51433(font, de, x + w - 4 - font.method_1727(de), y + 5, Theme.DIM, false);
                    gfx.method_51433(font, ellipsis(font, fit.biome.method_29177().toString(),
                            w - 32 - font.method_1727(de)), x + 20, y + 5, Theme.TEXT, false);
                    if (over) {
                        tip.add(tr("find_biome.use"));
                    }
                });
                // An empty list shows why nothing was found, or a plain "none" when there is no
                // reason to give.
                if (fits.isEmpty()) {
                    class_2561 why = whyNoFind();
                    Widgets.centred(g, why != null ? why : tr("biome.none"), r.x() + r.w() / 2,
                            r.y() + r.h() / 2, Theme.DIM);
                }
            }
            case DYE -> {
                // Read once per frame, so every dye row is greyed with the same reason and its
                // tooltip shows that reason instead of the give tip.
                Optional<class_2561> noGive = Give.whyNot();
                panelList.render(g, mouseX, mouseY, (gfx, idx, x, y, w, h, over) -> {
                    class_1799 stack = dyes.get(idx);
                    if (over) {
                        gfx.method_25294(x, y, x + w, y + h, Theme.veil(32));
                    }
                    gfx.method_51445(stack, x + 3, y + 1);
                    gfx.method_51433(font, ellipsis(font, stack.method_7964().getString(), w - 28),
                            x + 24, y + 5, noGive.isPresent() ? Theme.GREYED : Theme.TEXT, false);
                    if (over) {
                        tip.add(noGive.isPresent() ? noGive.get() : tr("dye.give", MatchState.colour().hex()));
                    }
                });
            }
            default -> {
            }
        }
    }

    private Bounds closeButton() {
        // A HEAD-wide square at the right end of the panel's title bar.
        return new Bounds(results.right() - HEAD - 1, results.y() + 1, HEAD, HEAD - 1);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent e, boolean doubled) {
        double mx = e.x(), my = e.y();
        boolean left = e.button() == 0;

        // With a panel open, clicks inside the results area go only to the panel, and focus leaves
        // the option fields; any other click takes focus from the panel's widgets.
        if (panel != Panel.NONE && results.contains(mx, my)) {
            controls.method_25395(null);
            return panelClicked(e, doubled, left);
        }
        panelWidgets.method_25395(null);

        // Clicks are tried in order: controls, the recipe key when bound to a mouse button, the
        // picker, the distance slider, the slot, the recent strip and then the results.
        if (controls.mouseClicked(e, doubled)) {
            return true;
        }
        if (Keys.RECIPE.method_1433(e.button()) && lookUpRecipe()) {
            return true;
        }
        if (left && picker.mouseClicked(mx, my)) {
            return true;
        }
        if (left && distance.contains(mx, my)) {
            // A press on the slider jumps the knob there and starts a drag that mouseDragged()
            // continues until release.
            draggingDistance = true;
            setDistance(mx);
            return true;
        }
        if (left && slot.contains(mx, my)) {
            takeHeld();
            return true;
        }
        if (left && recent.contains(mx, my)) {
            List<Integer> colours = MatchState.recent();
            // Uses the same integer cell width as drawing; a click on an empty cell is consumed
            // without changing anything.
            int i = (int) ((mx - recent.x()) / (recent.w() / RecentColours.KEPT));
            if (i >= 0 && i < colours.size()) {
                MatchState.setColour(Color.ofRgb(colours.get(i)));
            }
            return true;
        }
        if (results.contains(mx, my) && shown != null) {
            // The scroll list first gets a chance to take the click itself, before it is read as a
            // click on a row.
            if (list.mouseClicked(e)) {
                return true;
            }
            int line = list.rowAt(mx, my);
            if (line < 0) {
                return false;
            }
            if (grid) {
                // The column comes from the offset past GAP, as in drawing; a click past the last
                // column or past the last match does nothing, and with Control held it adds to the
                // palette instead of acting on the body.
                int col = (int) ((mx - results.x() - GAP) / CELL);
                int i = line * columns() + col;
                if (col < 0 || col >= columns() || i >= shown.matches.size()) {
                    return false;
                }
                BlockIndex.Match m = shown.matches.get(i);
                act(new Row(RESULT, m.entry(), m.face(), m.distance(), false), class_437.method_25441() ? ADD : BODY, e);
            } else if (line < rows.size()) {
                Row row = rows.get(line);
                // The width passed to zone() loses 5 units when the rows overflow the area, which
                // moves the add zone left past the scroll bar.
                act(row, zone(row, results.x(), results.w() - (rows.size() * ROW > results.h() ? 5 : 0), mx), e);
            }
            return true;
        }
        return false;
    }

    private void act(Row row, int zone, MouseButtonEvent e) {
        Entry entry = row.entry;

        // The make row sends the whole material set to the current palette sink under the set's
        // name and reports whether the sink accepted it.
        if (row.type == MAKE) {
            PaletteSink sink = PaletteSink.current();
            if (sink == null) {
                status(tr("no_palette"));
                return;
            }
            List<PaletteEntry> entries = BlockIndex.get().materialSet(entry).stream()
                    .map(m -> new PaletteEntry(m.id(), m.properties())).toList();
            status(sink.createPalette(BlockIndex.get().materialName(entry), entries)
                    ? tr("made_palette", entries.size()) : tr("make_palette.failed"));
            return;
        }

        // A right click seeds the gradient tab with this block and switches to that tab when the
        // screen is open; other buttons except the left one do nothing.
        if (e.button() == 1) {
            Handoff.gradientSeed = entry;
            ChromaScreen screen = ChromaScreen.current();
            if (screen != null) {
                screen.select("gradient");
            }
            return;
        }
        if (e.button() != 0) {
            return;
        }

        if (zone == EXPAND) {
            // Expanding the expanded block collapses it; rows() then runs at once to show the
            // change without a new search.
            expanded = sameBlock(expanded, entry) ? null : entry;
            rows();
        } else if (zone == ADD) {
            PaletteSink sink = PaletteSink.current();
            if (sink == null) {
                status(tr("no_palette"));
            } else {
                sink.add(entry.id(), entry.properties());
                status(tr("added", entryName(entry)));
            }
        } else if (e.hasShiftDown()) {
            class_310.method_1551().field_1774.method_1455(entry.toString());
            status(tr("copied", entry.toString()));
        } else {
            Optional<class_2561> why = Give.stack(new class_1799(entry.block()), -1);
            status(why.orElseGet(() -> tr("gave", entry.name())));
        }
    }

    private boolean panelClicked(MouseButtonEvent e, boolean doubled, boolean left) {
        // The close box works like pressing the panel's own control again, through toggle().
        if (left && closeButton().contains(e.x(), e.y())) {
            toggle(panel);
            return true;
        }
        if (panelWidgets.mouseClicked(e, doubled) || panelList.mouseClicked(e)) {
            return true;
        }
        // Only left clicks pick a row; every click inside the panel is consumed, even one that
        // lands on no row.
        int i = left ? panelList.rowAt(e.x(), e.y()) : -1;
        if (i < 0) {
            return true;
        }
        switch (panel) {
            case BIOMES -> {
                List<class_5321<class_1959>> listed = matchingBiomes();
                if (i < listed.size()) {
                    chooseBiome(listed.get(i));
                }
            }
            case FIND_BIOME -> {
                if (i < fits.size()) {
                    chooseBiome(fits.get(i).biome);
                }
            }
            case DYE -> {
                if (i < dyes.size()) {
                    // The chosen dye item is coloured with the current target colour before it is
                    // given.
                    class_1799 stack = Dye.dyed(dyes.get(i).method_7909(), MatchState.colour().rgb());
                    status(Dye.give(stack).orElseGet(() -> tr("gave", stack.method_7964())));
                }
            }
            default -> {
            }
        }
        return true;
    }

    /**
     * Take the block on the cursor, or else the one in the selected hotbar slot, as the target.
     */
    private void takeHeld() {
        // Takes the stack held on the cursor first, then the selected hotbar stack; only a block
        // item with indexed states can become the target, and its first state is used.
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) {
            return;
        }
        class_1799 held = mc.field_1724.field_7512.method_34255();
        if (held.method_7960()) {
            held = mc.field_1724.method_31548().method_7391();
        }
        if (held.method_7960()) {
            status(tr("slot.empty"));
            return;
        }
        class_2248 block = held.method_7909() instanceof class_1747 item ? item.method_7711() : null;
        List<Entry> states = block == null ? List.of() : BlockIndex.get().statesOf(block);
        if (states.isEmpty()) {
            status(tr("slot.not_block", held.method_7964()));
            return;
        }
        MatchState.setEntry(states.getFirst(), Face.ANY, null);
        MatchState.remember();
    }

    private boolean lookUpRecipe() {
        // With nothing hovered, or with the make row hovered, the key or button is left for other
        // handlers.
        if (hovered == null || hovered.type == MAKE) {
            return false;
        }
        class_1799 stack = new class_1799(hovered.entry.block());
        if (!RecipeViewers.available()) {
            status(tr("recipe.none"));
        } else if (!RecipeViewers.show(stack)) {
            status(tr("recipe.failed", hovered.entry.name()));
        }
        return true;
    }

    private void armEyedropper() {
        Eyedropper.arm();
        // Closes the screen after arming, so the next pick happens in the world.
        class_310.method_1551().method_1507(null);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent e) {
        // Uses the non-short-circuit |, so every part sees the release and ends its drag even when
        // another part has already taken it.
        boolean took = picker.mouseReleased();
        if (draggingDistance) {
            draggingDistance = false;
            took = true;
        }
        return list.mouseReleased() | panelList.mouseReleased() | controls.mouseReleased(e) | panelWidgets.mouseReleased(e) | took;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent e, double dx, double dy) {
        // Dragging goes to the picker first, then the distance slider, then the panel's widgets or
        // the results and controls, whichever is shown.
        if (picker.mouseDragged(e.x(), e.y())) {
            return true;
        }
        if (draggingDistance) {
            setDistance(e.x());
            return true;
        }
        if (panel != Panel.NONE) {
            return panelList.mouseDragged(e) || panelWidgets.mouseDragged(e, dx, dy);
        }
        return list.mouseDragged(e) || controls.mouseDragged(e, dx, dy);
    }

    @Override
    public boolean mouseScrolled(double x, double y, double h, double v) {
        // Horizontal-only scrolling is ignored.
        if (v == 0.0) {
            return false;
        }
        if (panel != Panel.NONE && results.contains(x, y)) {
            return panelWidgets.method_25401(x, y, h, v) || panelList.mouseScrolled(x, y, v);
        }
        if (picker.mouseScrolled(x, y, v)) {
            return true;
        }
        if (distance.contains(x, y)) {
            // Each notch moves the knob 0.03 along the log scale; near the short end this can
            // round back to the same count, so it then moves by one whole block instead.
            int next = blocksAt(distanceAt(ModSettings.viewingDistance) + Math.signum(v) * 0.03);
            if (next == ModSettings.viewingDistance) {
                next = (int) Math.clamp(next + Math.signum(v), 1.0, ModSettings.VIEW_FAR);
            }
            ModSettings.viewingDistance = next;
            MatchState.changed();
            return true;
        }
        if (slot.contains(x, y)) {
            // Scrolling over the slot walks the hotbar one slot forward or back, and takes the
            // block from the new slot when it is not empty.
            class_310 mc = class_310.method_1551();
            if (mc.field_1724 == null) {
                return true;
            }
            class_1661 inventory = mc.field_1724.method_31548();
            int size = class_1661.method_7368();
            // Scrolling up moves to the previous hotbar slot, and the double modulo keeps the
            // index non-negative: with nine slots, slot 0 scrolled up gives (-1 % 9 + 9) % 9 = 8.
            inventory.field_7545 = ((inventory.field_7545 - (int) Math.signum(v)) % size + size) % size;
            if (!inventory.method_7391().method_7960()) {
                takeHeld();
            }
            return true;
        }
        return controls.method_25401(x, y, h, v) || list.mouseScrolled(x, y, v);
    }

    @Override
    public boolean keyPressed(KeyEvent e) {
        // While a field is focused, Escape is passed on so that the screen can handle it, and
        // every other key goes to the focused field; Enter in an option field also stores the
        // colour among the recent ones and drops focus.
        if (panel != Panel.NONE && panelWidgets.typing()) {
            // Escape is left to the screen.
            if (e.isEscape()) {
                return false;
            }
            panelWidgets.keyPressed(e);
            return true;
        }
        if (controls.typing()) {
            if (e.isEscape()) {
                return false;
            }
            if (e.isConfirmation()) {
                MatchState.remember();
                controls.method_25395(null);
                return true;
            }
            controls.keyPressed(e);
            return true;
        }
        // Outside any field, the recipe key looks up the hovered row before the controls see the
        // key.
        if (Keys.RECIPE.method_1417(e.key(), e.scancode()) && lookUpRecipe()) {
            return true;
        }
        return controls.keyPressed(e);
    }

    @Override
    public boolean dismiss() {
        // An open panel is closed first, so dismissing takes two steps when a panel is open.
        if (panel == Panel.NONE) {
            return false;
        }
        toggle(panel);
        return true;
    }

    @Override
    public boolean charTyped(CharacterEvent e) {
        // Typed characters go to the panel's field when one is focused, and to the controls
        // otherwise.
        return panel != Panel.NONE && panelWidgets.typing() ? panelWidgets.charTyped(e) : controls.charTyped(e);
    }

    @Override
    public boolean typing() {
        return controls.typing() || panel != Panel.NONE && panelWidgets.typing();
    }

    @Override
    public void closed() {
        // Releases the picker and empties the thumbnail cache when the tab closes.
        picker.close();
        Thumbnails.clear();
    }
}
