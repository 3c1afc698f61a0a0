package dev.dorlafen.client.ui.tabs;

import dev.dorlafen.client.DorlaFenClient;
import dev.dorlafen.client.ModSettings;
import dev.dorlafen.client.OverflowMode;
import dev.dorlafen.client.PaletteStore;
import dev.dorlafen.client.action.FileDialog;
import dev.dorlafen.client.action.HotbarFill;
import dev.dorlafen.client.action.ImageImport;
import dev.dorlafen.client.action.PaletteBlocks;
import dev.dorlafen.client.export.LitematicaBridge;
import dev.dorlafen.client.export.SchematicExporter;
import dev.dorlafen.client.index.BlockIndex;
import dev.dorlafen.client.index.Entry;
import dev.dorlafen.client.ui.Bounds;
import dev.dorlafen.client.ui.DeferredTooltips;
import dev.dorlafen.client.ui.Theme;
import dev.dorlafen.client.ui.Widgets;
import dev.dorlafen.core.color.Color;
import dev.dorlafen.core.color.Harmony;
import dev.dorlafen.core.color.Oklch;
import dev.dorlafen.core.export.Layout;
import dev.dorlafen.core.export.LayoutOptions;
import dev.dorlafen.core.palette.Generator;
import dev.dorlafen.core.palette.Palette;
import dev.dorlafen.core.palette.PaletteEntry;
import dev.dorlafen.core.palette.ShareString;
import dev.dorlafen.core.palette.WorldEditPattern;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Random;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;
import java.util.function.Function;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_5244;
import net.minecraft.class_5481;
import net.minecraft.class_7919;

/**
 * The palette dialogs. Each is a self-contained {@link Dialog}: it builds its
 * own widgets, does its own work on confirm, reports any failure inline, and
 * closes only on success.
 *
 * <p>Nothing is copied out of a dialog afterwards: whatever a dialog builds
 * (notably the {@link WorldEdit} command) is recomputed the moment it is
 * asked for.
 */
@Environment(EnvType.CLIENT)
final class PaletteDialogs {
    private PaletteDialogs() {}

    private static class_2561 tr(String key, Object... args) {
        return class_2561.method_43469(key, args);
    }

    /** A closed option's display name — a translatable, not the enum's identifier. */
    private static class_2561 option(Enum<?> value) {
        // The key comes from the enum's simple class name and constant name: Harmony.ANALOGOUS
        // gives "option.dorlafen.harmony.analogous". Renaming either the class or the constant
        // changes the key. Locale.ROOT keeps the lowercasing the same in every locale.
        return tr("option.dorlafen."
                + value.getClass().getSimpleName().toLowerCase(Locale.ROOT)
                + "." + value.name().toLowerCase(Locale.ROOT));
    }

    /** A row label drawn at the left edge, vertically centred on the row. */
    private static void label(class_332 g, String key, int x, int y) {
        g.method_51439(PanelTab.font(), tr(key), x, y + 4, Theme.DIM, false);
    }

    /** Width the widest of {@code keys} needs — every row's control starts here. */
    private static int labelWidth(String... keys) {
        int w = 0;
        for (String key : keys) w = Math.max(w, Widgets.tw(tr(key)));
        // Adds a 6 px gap after the widest label: a widest label of 50 px puts the controls at x +
        // 56. With no keys, the result is 6.
        return w + 6;
    }

    /** Ask for a palette's name, with the action the whole dialog is for. */
    @Environment(EnvType.CLIENT)
    static final class Name extends Dialog {
        private final String initial;
        private final class_2561 action;
        private final Consumer<String> done;

        private class_342 field;
        private String text;

        Name(class_2561 title, class_2561 action, String initial, Consumer<String> done) {
            super(title, 200, 70);
            this.initial = initial;
            this.action = action;
            this.done = done;
            this.text = initial;
        }

        @Override protected void build(Bounds in) {
            // Focus is taken only on the first build, so a rebuild does not pull focus back to
            // this field.
            boolean first = field == null;
            field = widgets.search(in.x(), in.y(), in.w(),
                    tr("palettes.dorlafen.name_hint"), s -> text = s);
            // No length cap on the name.
            field.method_1880(Integer.MAX_VALUE);
            // The field is recreated on every build, so its text is restored from the copy kept by
            // the listener.
            field.method_1852(text);
            if (first) { field.method_25365(true); widgets.method_25395(field); }

            int w = Widgets.buttonWidth(action);
            widgets.button(in.right() - w, in.y() + 18, action, this::confirm);
        }

        @Override protected boolean confirm() {
            if (text.isBlank()) {
                status(tr("palettes.dorlafen.name_needed"), Theme.FAIR);
                return true;
            }
            // The dialog closes before the callback runs.
            close();
            // The blank test ran on the raw text, but the stripped name is what is handed on: "
            // Dusk " becomes "Dusk".
            done.accept(text.strip());
            return true;
        }
    }

    /** Yes/no for an action worth a second thought. */
    @Environment(EnvType.CLIENT)
    static final class Confirm extends Dialog {
        private final class_2561 question;
        private final class_2561 action;
        private final Runnable done;

        Confirm(class_2561 title, class_2561 question, class_2561 action, Runnable done) {
            super(title, 220, 70);
            this.question = question;
            this.action = action;
            this.done = done;
        }

        @Override protected void build(Bounds in) {
            int w = Widgets.buttonWidth(action);
            widgets.button(in.right() - w, in.bottom() - 16, action, () -> {
                close();
                done.run();
            });
        }

        @Override protected void draw(class_332 g, Bounds in, int mouseX, int mouseY) {
            g.method_51440(PanelTab.font(), question, in.x(), in.y(), in.w(), Theme.TEXT);
        }
    }

    /**
     * Bring a palette in: a share string (`chroma…`) or the path of a file
     * that holds palette JSON. The two are told apart by the prefix: anything
     * not starting with `chroma` is read as a path.
     */
    @Environment(EnvType.CLIENT)
    static final class Import extends Dialog {
        private final Consumer<Palette> done;

        private String text = "";
        private class_342 field;

        Import(Consumer<Palette> done) {
            super(tr("palettes.dorlafen.import.title"), 280, 86);
            this.done = done;
        }

        @Override protected void build(Bounds in) {
            boolean first = field == null;
            field = widgets.search(in.x(), in.y(), in.w(),
                    tr("palettes.dorlafen.import.hint"), s -> text = s);
            // A long cap, so a share string for a large palette fits.
            field.method_1880(32767);
            field.method_1852(text);
            if (first) { field.method_25365(true); widgets.method_25395(field); }

            // Browsing fills the field with a real path; confirming then imports it.
            class_2561 browse = tr("palettes.dorlafen.browse");
            class_2561 go = tr("palettes.dorlafen.import");
            int y = in.y() + 18;
            widgets.button(in.x(), y, browse,
                    () -> FileDialog.choose("JSON", "json", path -> field.method_1852(path.toString()),
                            () -> status(tr("palettes.dorlafen.no_dialog"), Theme.FAIR)))
                    .method_47400(class_7919.method_47407(tr("palettes.dorlafen.import.browse.tip")));
            widgets.button(in.right() - Widgets.buttonWidth(go), y, go, this::confirm);
        }

        @Override protected boolean confirm() {
            String s = text.strip();
            if (s.isEmpty()) {
                status(tr("palettes.dorlafen.import.empty"), Theme.FAIR);
                return true;
            }

            try {
                Palette p;
                // The prefix test is case-sensitive: "Chroma…" is read as a path.
                if (s.startsWith("chroma")) {
                    p = PaletteStore.get().importShare(s);
                } else {
                    // Path.of throws InvalidPathException for text that cannot be a path. That is
                    // an IllegalArgumentException, so it lands in the first catch below, not the
                    // IOException one. Files.readString decodes the file as UTF-8.
                    p = PaletteStore.get().importJson(Files.readString(Path.of(s)));
                }
                // Closed only after the palette was read, so any failure above leaves the dialog
                // open with its text intact.
                close();
                done.accept(p);
            } catch (IllegalArgumentException e) {
                // Text that is not a valid path gets the "bad" message with the
                // text itself, not a claim that a file is missing.
                status(tr("palettes.dorlafen.import.bad",
                        e instanceof InvalidPathException ? s : String.valueOf(e.getMessage())), Theme.BAD);
            } catch (IOException e) {
                status(tr("palettes.dorlafen.import.no_file", s), Theme.BAD);
            }
            return true;
        }
    }

    /**
     * Build a palette from a seed colour and a harmony, over whatever blocks
     * are loaded. The colour comes from a hex field or from the block in hand.
     */
    @Environment(EnvType.CLIENT)
    static final class Generate extends Dialog {
        // Static so the harmony survives a reopen. Count starts at the user's
        // configured default.
        private static Harmony harmony = Harmony.ANALOGOUS;
        private final Consumer<Palette> done;

        private String hex;
        /**
         * A fresh default on each construction, unlike the static harmony.
         */
        private int count = ModSettings.generateCount;
        private int labelW;

        Generate(Color seed, Consumer<Palette> done) {
            super(tr("palettes.dorlafen.generate.title"), 250, 106);
            this.done = done;
            this.hex = seed.hex();
        }

        /** The colour of the block the player is holding, out of the index, or null. */
        private static Color inHand() {
            class_310 mc = class_310.method_1551();
            // No player, for instance outside a world, means no colour.
            if (mc.field_1724 == null) return null;
            class_1799 held = mc.field_1724.method_6047();
            // Only items that place a block have a colour here.
            if (!(held.method_7909() instanceof class_1747 item)) return null;
            Entry entry = PaletteBlocks.entry(item.method_7711().method_9564());
            // Null when the held block is not in the index.
            return entry == null ? null : PaletteBlocks.stats(entry).mean(PaletteBlocks.scale());
        }

        private Color seed() {
            // Parsed fresh on each call, so draw and confirm always see the field's current text;
            // unparsable text gives null.
            try { return Color.fromHex(hex.strip()); } catch (IllegalArgumentException e) { return null; }
        }

        @Override protected void build(Bounds in) {
            // Stored for draw(), which has no Bounds-derived widths of its own.
            labelW = labelWidth("palettes.dorlafen.generate.seed",
                    "palettes.dorlafen.generate.harmony",
                    "palettes.dorlafen.generate.count");
            int x = in.x() + labelW;
            int y = in.y();

            // The swatch sits before the field, so the row's width is known
            // once the button beside it is; the field takes the middle.
            class_2561 hand = tr("palettes.dorlafen.generate.in_hand");
            int handW = Widgets.buttonWidth(hand);
            // The field starts after the 16 px swatch and a 2 px gap, and is never narrower than
            // 40 px. With 150 px from x to the right edge and a 50 px button, it gets 150 − 16 − 4
            // − 50 = 80 px.
            class_342 field = widgets.field(x + 16 + 2, y,
                    Math.max(40, in.right() - x - 16 - 4 - handW), hex, s -> hex = s);
            // Longer hex text cannot be typed in.
            field.method_1880(7);
            class_4185 handButton = widgets.button(in.right() - handW, y, hand, () -> {
                Color c = inHand();
                // Nothing changes if the hand is empty by the time the button is clicked.
                if (c != null) field.method_1852(c.hex());
            });
            // Checked once per build, so the button's state reflects the hand when the dialog was
            // built.
            if (inHand() == null)
                Widgets.disable(handButton, tr("palettes.dorlafen.generate.in_hand.none"));

            y += 18;
            widgets.cycler(x, y, in.right() - x, null, List.of(Harmony.values()),
                    harmony, PaletteDialogs::option, h -> harmony = h);

            y += 18;
            widgets.spin(x, y, 40, count, 1, ModSettings.min("generateCount"), ModSettings.max("generateCount"), true,
                    v -> count = (int) v);

            // "Roll" picks a harmony and seed at random, then generates straight away.
            class_2561 roll = tr("palettes.dorlafen.generate.roll");
            class_2561 go = tr("palettes.dorlafen.generate.go");
            int goW = Widgets.buttonWidth(go);
            widgets.button(in.right() - goW, y, go, this::confirm);
            widgets.button(in.right() - goW - 2 - Widgets.buttonWidth(roll), y, roll, () -> {
                    Random random = new Random();
                    harmony = Harmony.values()[random.nextInt(Harmony.values().length)];
                    // Mid lightness and low chroma: a seed the block index is
                    // likely to match.
                    hex = Color.ofOklch(new Oklch(
                            0.35 + random.nextDouble() * 0.45,
                            0.04 + random.nextDouble() * 0.14,
                            random.nextDouble() * 360.0)).hex();
                    // Confirm reads the harmony and hex just assigned.
                    confirm();     // generate; closes on success, reports the no-match case inline
                }).method_47400(class_7919.method_47407(tr("palettes.dorlafen.generate.roll.tip")));
        }

        @Override protected void draw(class_332 g, Bounds in, int mouseX, int mouseY) {
            label(g, "palettes.dorlafen.generate.seed", in.x(), in.y());
            label(g, "palettes.dorlafen.generate.harmony", in.x(), in.y() + 18);
            label(g, "palettes.dorlafen.generate.count", in.x(), in.y() + 36);

            // The swatch shows what the field actually parses to — the part
            // that catches a half-typed hex before Generate.
            Color seed = seed();
            int x = in.x() + labelW;
            if (seed != null) Widgets.swatch(g, x, in.y(), 16, 16, seed.rgb());
            else g.method_49601(x, in.y(), 16, 16, Theme.BAD);
        }

        @Override protected boolean confirm() {
            Color seed = seed();
            if (seed == null) {
                status(tr("palettes.dorlafen.generate.bad_hex"), Theme.BAD);
                return true;
            }

            // Nearest real blocks to the harmony's target colours.
            List<Oklch> targets = Generator.targets(seed.oklch(), harmony, count, new Random());
            List<PaletteEntry> entries = PaletteBlocks.closest(targets);
            if (entries.isEmpty()) {
                status(tr("palettes.dorlafen.no_matches"), Theme.BAD);
                return true;
            }

            close();
            // The palette name carries the harmony's display name and the seed's hex.
            done.accept(PaletteStore.get().create(
                    tr("palettes.dorlafen.generate.name",
                            option(harmony), seed.hex()).getString(),
                    entries));
            return true;
        }
    }

    /**
     * Colours off an image on disk: the path is typed or picked with the
     * browse button, and the count sets how many colours are taken.
     */
    @Environment(EnvType.CLIENT)
    static final class Image extends Dialog {
        private static final int DEFAULT_COUNT = 6;

        private final Consumer<Palette> done;
        private String path = "";
        private int count = DEFAULT_COUNT;
        private class_342 field;
        private int labelW;

        Image(Consumer<Palette> done) {
            super(tr("palettes.dorlafen.image.title"), 280, 90);
            this.done = done;
        }

        @Override protected void build(Bounds in) {
            labelW = labelWidth("palettes.dorlafen.image.file",
                    "palettes.dorlafen.image.count");

            class_2561 browse = tr("palettes.dorlafen.browse");
            class_2561 go = tr("palettes.dorlafen.import");
            int browseW = Widgets.buttonWidth(browse);
            int x = in.x() + labelW;
            boolean first = field == null;
            // The field leaves room for the browse button and a 2 px gap.
            field = widgets.search(x, in.y(), in.right() - x - browseW - 2,
                    tr("palettes.dorlafen.image.hint"), s -> path = s);
            field.method_1880(1024);
            field.method_1852(path);
            if (first) { field.method_25365(true); widgets.method_25395(field); }

            // Open the picker and drop the pick into the field — it never
            // confirms on its own, so the count stays with you.
            widgets.button(in.right() - browseW, in.y(), browse,
                    () -> ImageImport.choose(file -> field.method_1852(file.toString()),
                            () -> status(tr("palettes.dorlafen.no_dialog"), Theme.FAIR)));

            int y = in.y() + 18;
            // Two to thirty-two colours. The count lives on this instance, so a reopen starts back
            // at DEFAULT_COUNT.
            widgets.spin(x, y, 40, count, 1, 2, 32, true, v -> count = (int) v);

            widgets.button(in.right() - Widgets.buttonWidth(go), y, go, this::confirm);
        }

        @Override protected void draw(class_332 g, Bounds in, int mouseX, int mouseY) {
            label(g, "palettes.dorlafen.image.file", in.x(), in.y());
            label(g, "palettes.dorlafen.image.count", in.x(), in.y() + 18);
        }

        @Override protected boolean confirm() {
            String s = path.strip();
            if (s.isEmpty()) {
                status(tr("palettes.dorlafen.image.empty"), Theme.FAIR);
                return true;
            }

            try {
                Path file = Path.of(s);
                List<Color> colours = ImageImport.colours(file, count);
                // An empty result is reported as a fully transparent image.
                if (colours.isEmpty()) {
                    status(tr("palettes.dorlafen.image.transparent"), Theme.BAD);
                    return true;
                }

                List<Oklch> targets = new ArrayList<>();
                for (Color c : colours) targets.add(c.oklch());

                // Nearest real blocks, like the generator
                List<PaletteEntry> entries = PaletteBlocks.closest(targets);
                if (entries.isEmpty()) {
                    status(tr("palettes.dorlafen.no_matches"), Theme.BAD);
                    return true;
                }

                // The name drops only the last extension: "sunset.final.png" becomes
                // "sunset.final". A name with its only dot first, such as ".png", is kept whole.
                String name = file.getFileName().toString();
                int dot = name.lastIndexOf('.');
                close();
                done.accept(PaletteStore.get().create(dot > 0 ? name.substring(0, dot) : name, entries));
            } catch (IOException | InvalidPathException e) {
                status(tr("palettes.dorlafen.image.unreadable", s), Theme.BAD);
            }
            return true;
        }
    }

    /**
     * Export the palette as a schematic: a layout and format cycler, and the
     * layout's own dimensions as spinners.
     */
    @Environment(EnvType.CLIENT)
    static final class Export extends Dialog {
        private final Palette palette;
        private Layout layout;
        private SchematicExporter.Format format = SchematicExporter.Format.LITEMATIC;
        private int height, patch, width;

        private boolean gap = ModSettings.exportGap;
        private final long seed;
        /** Blocks a generated layout had in hand that the format could not take. */
        private class_2561 skipped;

        private int labelW;

        Export(Palette palette, Layout layout, long seed) {
            super(tr("palettes.dorlafen.export.title"), 290, 140);
            this.palette = palette;
            this.layout = layout;
            this.seed = seed;
            // The height default is 3 for WALL and 9 for every other layout; the layout switch
            // below relies on the same pair.
            this.height = layout == Layout.WALL ? 3 : 9;
            this.patch = ModSettings.patchSize;
            this.width = 16;
        }

        /**
         * These three layouts take both height and width; gap does not apply to them.
         */
        private boolean diorama() {
            return layout == Layout.NOISE_CLUSTERS
                    || layout == Layout.HEIGHT_GRADIENT
                    || layout == Layout.DITHER;
        }

        private static class_2561 layoutName(Layout l) {
            // The prefix is "layoutchoice", not the enum's simple name, which is why option() is
            // not used here.
            return tr("option.dorlafen.layoutchoice." + l.name().toLowerCase(Locale.ROOT));
        }

        private void spinner(int x, int y, double value, double min, double max,
                             boolean applies, String why, DoubleConsumer set) {
            class_342 f = widgets.spin(x, y, 40, value, 1, min, max, true, set);
            // The spinner is always built and keeps its value; when the layout ignores it, it is
            // greyed with the reason as tooltip.
            if (!applies) Widgets.disable(f, tr(why));
        }

        @Override protected void build(Bounds in) {
            labelW = labelWidth("palettes.dorlafen.export.layout",
                    "palettes.dorlafen.export.format",
                    "palettes.dorlafen.export.height");
            int x = in.x() + labelW;
            int y = in.y();

            // The second column's labels start at the middle of the box, and its controls follow
            // after the widest of those labels.
            int half = in.x() + in.w() / 2;
            int secondW = labelWidth("palettes.dorlafen.export.width",
                    "palettes.dorlafen.export.patch", "palettes.dorlafen.export.gap");

            widgets.cycler(x, y, in.right() - x, null, List.of(Layout.values()),
                    layout, Export::layoutName, l -> {
                        // Retune the height default on a layout switch. Compare
                        // against the old layout's own default, so a height the
                        // user changed is kept.
                        boolean wasDefault = height == (layout == Layout.WALL ? 3 : 9);
                        layout = l;
                        if (wasDefault) height = (l == Layout.WALL) ? 3 : 9;
                        // A rebuild re-evaluates which spinners and toggles apply to the new
                        // layout.
                        refresh();
                    });

            y += 18;
            widgets.cycler(x, y, 70, null, List.of(SchematicExporter.Format.values()),
                    format, f -> class_2561.method_43470("." + f.extension), f -> { format = f; refresh(); });
            class_339 gapToggle = widgets.cycler(half + secondW, y, 40, null, List.of(true, false),
                    gap, class_5244::method_36134,
                    v -> gap = v);

            // Gap does not apply to the diorama layouts.
            if (diorama())
                Widgets.disable(gapToggle, tr("palettes.dorlafen.export.gap.na"));

            // Dimensions: layout geometry on the left, assembly bounds on the
            // right, paired by what they read.
            y += 18;
            spinner(x, y, height, 1, 256, layout == Layout.WALL || diorama(),
                    "palettes.dorlafen.export.height.na", v -> height = (int) v);
            spinner(half + secondW, y, width, 1, 256, diorama(),
                    "palettes.dorlafen.export.width.na", v -> width = (int) v);

            y += 18;
            spinner(half + secondW, y, patch, ModSettings.min("patchSize"), ModSettings.max("patchSize"),
                    layout == Layout.PATCH_GRID,
                    "palettes.dorlafen.export.patch.na", v -> patch = (int) v);

            class_2561 export = tr("palettes.dorlafen.export.go");
            class_2561 place  = tr("palettes.dorlafen.export.place");
            int placeW  = Widgets.buttonWidth(place);
            int exportW = Widgets.buttonWidth(export);

            // Place: write the file, then hand it to Litematica.
            // Disabled when Litematica is missing, the format is not Litematic,
            // or no world is loaded, with the reason as its tooltip.
            y += 18;
            class_4185 placeButton = widgets.button(in.right() - placeW, y, place, () -> this.run(true));
            placeButton.method_47400(class_7919.method_47407(tr("palettes.dorlafen.export.place.tip")));
            // The first failing check supplies the tooltip. The world check is made at build time
            // only.
            if (!LitematicaBridge.isAvailable()) {
                Widgets.disable(placeButton, tr("palettes.dorlafen.export.place.no_litematica"));
            } else if (format != SchematicExporter.Format.LITEMATIC) {
                Widgets.disable(placeButton, tr("palettes.dorlafen.export.place.nbt"));
            } else if (class_310.method_1551().field_1687 == null) {
                Widgets.disable(placeButton, tr("export.dorlafen.litematica.no_world"));
            }

            // Export: just write the file.
            widgets.button(in.right() - placeW - 2 - exportW, y, export, () -> this.run(false));
        }

        @Override protected void draw(class_332 g, Bounds in, int mouseX, int mouseY) {
            int half = in.x() + in.w() / 2;
            int y = in.y();

            label(g, "palettes.dorlafen.export.layout", in.x(), y);
            y += 18;
            label(g, "palettes.dorlafen.export.format", in.x(), y);
            label(g, "palettes.dorlafen.export.gap", half, y);
            y += 18;
            label(g, "palettes.dorlafen.export.height", in.x(), y);
            label(g, "palettes.dorlafen.export.width", half, y);
            y += 18;
            label(g, "palettes.dorlafen.export.patch", half, y);

            if (skipped != null)
                // At the bottom edge, where a dialog has nothing of its own.
                g.method_51433(PanelTab.font(), PanelTab.fit(skipped.getString(), in.w()),
                        in.x(), in.bottom() - STATUS_H - 9, Theme.FAIR, false);
        }

        @Override protected boolean confirm() {
            // Enter exports only; placing needs the explicit button.
            run(false);     // default verb: write the file
            return true;
        }

        /** The file's path from the game directory — the name worth reading back. */
        private static String shortPath(Path file) {
            // Both paths are normalised first, so forms with ".." still compare correctly. A file
            // under the game directory reads as "schematics/a.litematic"; anything else stays
            // absolute.
            Path game = DorlaFenClient.platform.gameDir().toAbsolutePath().normalize();
            Path full = file.toAbsolutePath().normalize();
            return full.startsWith(game)
                    ? game.relativize(full).toString()
                    : full.toString();
        }

        /** Trim the middle, not the end: the file name is what was asked for. */
        static String middle(String text, int width) {
            // The tail gets up to three fifths of the room left after the ellipsis, and the head
            // gets whatever the tail did not use. The room is never below 0, even when width is
            // narrower than the ellipsis.
            if (PanelTab.font().method_1727(text) <= width) return text;
            String ellipsis = "...";
            int room = Math.max(0, width - PanelTab.font().method_1727(ellipsis));
            String tail = PanelTab.font().method_27524(text, room * 3 / 5, true);
            String head = PanelTab.font().method_27523(text, room - PanelTab.font().method_1727(tail));
            return head + ellipsis + tail;
        }

        private void run(boolean place) {
            // Cleared first, so a previous run's skipped list never shows under a new result.
            skipped = null;
            LayoutOptions options = new LayoutOptions(layout, height, patch, width, gap, seed);
            SchematicExporter.Result result;
            try {
                result = SchematicExporter.export(palette, options, format);
            } catch (SchematicExporter.NoBlocksException e) {
                status(tr("command.dorlafen.export.empty"), Theme.BAD);
                // Failures return before any status of success. Export never closes itself, so the
                // settings stay for another run.
                return;
            } catch (IOException e) {
                status(tr("command.dorlafen.export.failed", String.valueOf(e.getMessage())), Theme.BAD);
                return;
            }
            if (!result.skippedIds().isEmpty()) {
                skipped = tr("palettes.dorlafen.export.skipped",
                        String.join(", ", result.skippedIds()));
            }

            status(tr("command.dorlafen.export.done",
                    // Trimmed to the panel's width.
                    middle(shortPath(result.file()), box.w() - 10)), Theme.GOOD);
            // The file is already written by this point, so a failed placement still leaves the
            // export on disk.
            if (!place) return;

            class_2338 origin = LitematicaBridge.originFor(ModSettings.litematicaPlacement);
            // A null or blank palette name falls back to the written file's name.
            String name = palette.name != null && !palette.name.isBlank()
                ? palette.name : result.file().getFileName().toString();
            Optional<class_2561> problem = LitematicaBridge.place(result.file(), origin, name);
            if (problem.isPresent()) {
                status(problem.get(), Theme.BAD);
            } else {
                status(tr("command.dorlafen.place.done",
                        name, origin.method_10263(), origin.method_10264(), origin.method_10260()), Theme.GOOD);
            }
        }
    }

    /**
     * A WorldEdit pattern assembled from the open palette: the command to run,
     * and the from-mask for a replace.
     */
    @Environment(EnvType.CLIENT)
    static final class WorldEdit extends Dialog {
        // Static, like the generator's harmony: the last command and mask
        // come back on a reopen.
        private static String which = WorldEditPattern.COMMANDS.getFirst();
        private static String from = "";

        private final Palette palette;
        private int labelW;
        private class_4185 copy, send;

        WorldEdit(Palette palette) {
            super(tr("palettes.dorlafen.worldedit.title"), 320, 170);
            this.palette = palette;
        }

        private String command() {
            try {
                // Null comes back for whatever WorldEditPattern rejects, which keeps both buttons
                // off.
                return WorldEditPattern.command(which, palette, from);
            } catch (IllegalArgumentException e) {
                return null;     // no valid command yet; the buttons are disabled for it
            }
        }

        @Override protected void build(Bounds in) {
            labelW = labelWidth("palettes.dorlafen.worldedit.command",
                    "palettes.dorlafen.worldedit.from");

            int x = in.x() + labelW;
            int y = in.y();
            widgets.cycler(x, y, 80, null, WorldEditPattern.COMMANDS,
                    which, c -> class_2561.method_43470("//" + c), c -> { which = c; refresh(); });

            y += 18;
            class_2561 copyLabel = tr("palettes.dorlafen.copy");
            class_2561 sendLabel = tr("palettes.dorlafen.worldedit.send");
            int sendW = Widgets.buttonWidth(sendLabel);
            int copyW = Widgets.buttonWidth(copyLabel);

            // The pattern is shown read-only in the area below the fields; the
            // buttons sit beneath it.
            int buttonY = in.bottom() - 16 - STATUS_H;
            send = widgets.button(in.right() - sendW, buttonY, sendLabel, () -> {
                // sent without its leading slash; the chat command supplies it
                DorlaFenClient.platform.sendChatCommand(command().substring(1));
                status(tr("palettes.dorlafen.worldedit.sent"), Theme.GOOD);
            });
            copy = widgets.button(in.right() - sendW - 2 - copyW, buttonY, copyLabel, () -> {
                // command() is already the full "//set …"
                class_310.method_1551().field_1774.method_1455(command());
                status(tr("palettes.dorlafen.worldedit.copied"), Theme.GOOD);
            });

            class_342 field = widgets.search(x, y, in.right() - x,
                    tr("palettes.dorlafen.worldedit.from.hint"), s -> { from = s; enable(); });
            field.method_1852(from);
            // Greyed rather than hidden: the reason is one tooltip away.
            if (!which.equals("replace"))
                Widgets.disable(field, tr("palettes.dorlafen.worldedit.from.na"));
            // This must run after copy and send are assigned, because enable() dereferences both
            // buttons.
            enable();
        }

        /** Copy needs only a pattern that resolves; send also needs a world. */
        private void enable() {
            boolean ready = command() != null;
            boolean inWorld = class_310.method_1551().field_1724 != null;
            copy.field_22763 = ready;
            send.field_22763 = ready && inWorld;

            class_2561 why = !ready  ? tr("palettes.dorlafen.worldedit.from.needed")
                    : !inWorld      ? tr("palettes.dorlafen.no_world")
                    : tr("palettes.dorlafen.worldedit.send.tip");
            send.method_47400(class_7919.method_47407(why));
            // Copy loses its tooltip once ready; Send always carries one.
            copy.method_47400(ready ? null : class_7919.method_47407(why));
        }

        @Override protected void draw(class_332 g, Bounds in, int mouseX, int mouseY) {
            label(g, "palettes.dorlafen.worldedit.command", in.x(), in.y());
            label(g, "palettes.dorlafen.worldedit.from", in.x(), in.y() + 18);

            // The pattern, wrapped and taking the rows between the two fields
            // and the buttons. Clipped, with a tooltip for the rest: a pattern
            // is one token per palette entry, and a large palette has too many
            // to set out all at once.
            int top = in.y() + 36;
            // buttonY is bottom − 36, so the text well ends 2 px above the buttons.
            int bottomText = in.bottom() - 16 - STATUS_H - 2;
            g.method_25294(in.x(), top, in.right(), bottomText, Theme.WELL);
            String command = command();
            class_2561 shown = command != null
                    ? class_2561.method_43470(command)
                    : tr("palettes.dorlafen.worldedit.from.needed");
            List<class_5481> lines = PanelTab.font()
                    .method_1728(shown, in.w() - 6);
            // Lines are 9 px apart, with 4 px of padding; at least one line is always drawn. A 58
            // px well holds (58 − 4) / 9 = 6 lines.
            int fit = Math.max(1, (bottomText - top - 4) / 9);
            for (int i = 0; i < Math.min(fit, lines.size()); i++)
                g.method_51430(PanelTab.font(), lines.get(i), in.x() + 3, top + 3 + i * 9,
                        command != null ? Theme.TEXT : Theme.FAIR, false);
            // Overflow shows "..." and, while the mouse is over the well, every wrapped line as a
            // tooltip.
            if (lines.size() > fit) {
                g.method_51433(PanelTab.font(), "...", in.right() - 12, bottomText - 10, Theme.DIM, false);
                if (mouseX >= in.x() && mouseX < in.right()
                        && mouseY >= top && mouseY < bottomText)
                    DeferredTooltips.text(PanelTab.font(), lines, mouseX, mouseY);
            }
        }
    }

    /**
     * The hotbar's two manual paths: fill lays the palette into the hotbar,
     * undo puts the original contents back.
     */
    @Environment(EnvType.CLIENT)
    static final class Hotbar extends Dialog {
        private final List<PaletteEntry> entries;
        private class_2561 result;

        Hotbar(List<PaletteEntry> entries) {
            super(tr("palettes.dorlafen.hotbar.title"), 270, 124);
            // A copy, so later changes to the caller's list do not alter what is filled.
            // List.copyOf rejects null elements.
            this.entries = List.copyOf(entries);
        }

        @Override protected void build(Bounds in) {
            class_2561 fill = tr("palettes.dorlafen.hotbar.fill");
            class_2561 undo = tr("palettes.dorlafen.hotbar.undo");
            class_2561 boxes = tr("palettes.dorlafen.hotbar.boxes");
            int y = in.bottom() - 16;
            int undoW = Widgets.buttonWidth(undo);

            // What to do with more than nine entries — on the bottom row, ahead
            // of the fill that will honour it.
            List<OverflowMode> modes = List.of(OverflowMode.values());
            Function<OverflowMode, class_2561> names = m -> tr("option.dorlafen.overflowmode."
                    + m.name().toLowerCase(Locale.ROOT));
            // Wide enough for the caption with the longest value, but leaving
            // room for the fill and undo buttons beside it.
            int modeW = modes.stream().mapToInt(m -> Widgets.buttonWidth(class_5244.method_32700(boxes, names.apply(m)))).max().orElse(0);
            // Capped so the fill and undo buttons still fit beside the cycler.
            modeW = Math.min(modeW, in.w() - undoW - Widgets.buttonWidth(fill) - 4);
            widgets.cycler(in.x(), y, modeW, boxes, modes,
                    ModSettings.hotbarOverflowMode, names,
                    m -> { ModSettings.hotbarOverflowMode = m; ModSettings.save(); result = null; },
                    tr("settings.dorlafen.hotbarOverflowMode.tip"));

            int fillX = in.x() + modeW + 2;
            int fillW = in.right() - undoW - 2 - fillX;
            class_4185 fillButton = widgets.button(fillX, y, fillW, fill, () -> {
                result = HotbarFill.fill(entries);
                // A rebuild so the undo button lights up after a fill.
                refresh();
            });
            HotbarFill.unavailable().ifPresent(why -> Widgets.disable(fillButton, why));

            class_4185 undoButton = widgets.button(in.right() - undoW, y, undo, () -> {
                result = HotbarFill.undo();
                refresh();
            });
            // Offered, but dark until there is something to put back.
            if (!HotbarFill.canUndo()) Widgets.disable(undoButton, HotbarFill.unavailable()
                    .orElse(tr("hotbar.dorlafen.nothing_to_undo")));
        }

        @Override protected void draw(class_332 g, Bounds in, int mouseX, int mouseY) {
            // Only nine entries fit in the hotbar: 12 entries leave 3 over, and 9 or fewer leave
            // 0.
            int over = Math.max(0, entries.size() - 9);
            class_2561 text = over == 0
                    ? tr("palettes.dorlafen.hotbar.about", entries.size())
                    : tr("palettes.dorlafen.hotbar.about."
                            + ModSettings.hotbarOverflowMode.name().toLowerCase(Locale.ROOT), over);
            // A fill or undo result replaces the explanatory text until the mode changes.
            g.method_51440(PanelTab.font(), result != null ? result : text,
                    in.x(), in.y(), in.w(), result != null ? Theme.TEXT : Theme.DIM);
        }
    }

    /** Share string for the clipboard. */
    static String share(Palette p) {
        return ShareString.encode(p);
    }

    static boolean indexReady() {
        return BlockIndex.get().ready();
    }
}
