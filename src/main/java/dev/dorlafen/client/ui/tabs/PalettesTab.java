package dev.dorlafen.client.ui.tabs;

import dev.dorlafen.client.ARGB;
import dev.dorlafen.client.ModSettings;
import dev.dorlafen.client.PaletteStore;
import dev.dorlafen.client.action.Capture;
import dev.dorlafen.client.action.HotbarFill;
import dev.dorlafen.client.action.PaletteBlocks;
import dev.dorlafen.client.input.MouseButtonEvent;
import dev.dorlafen.client.ui.Bounds;
import dev.dorlafen.client.ui.DeferredTooltips;
import dev.dorlafen.client.ui.Theme;
import dev.dorlafen.client.ui.Widgets;
import dev.dorlafen.core.color.Color;
import dev.dorlafen.core.export.Layout;
import dev.dorlafen.core.palette.Palette;
import dev.dorlafen.core.palette.PaletteEntry;

import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_5244;
import net.minecraft.class_7919;
import net.minecraft.class_7923;

/**
 * The saved palettes and the presets: a searchable list on the left, the selected palette's
 * blocks on the right, and a tool row over both. The selection is the store's own, so a palette
 * that a capture or another tab has just made is the one shown.
 *
 * <p>The right side can be swapped for one side panel at a time, the analysis or the diorama
 * preview; the diorama owns a texture, so it is closed whenever it goes away.
 */
@Environment(EnvType.CLIENT)
public final class PalettesTab extends PanelTab {

    /** A row of the palette list. */
    private static final int LINE = 12;
    /** Space between the tools that make palettes and those that work on the selected one. */
    private static final int GROUP_GAP = 6;

    /** The palettes that pass the search, own ones first. */
    private List<Palette> rows = List.of();
    private String query = "";
    /** The palette the last layout was made for; a different selection resets the right side. */
    private Palette laidOut;
    private final Widgets.ScrollList list = new Widgets.ScrollList(new Bounds(0, 0, 0, 0), LINE, () -> rows.size());
    private final Widgets.ScrollList entries = new Widgets.ScrollList(new Bounds(0, 0, 0, 0), ROW, this::entryCount);
    /** The header line above the right side, and the right side itself. */
    private Bounds head, body;
    private AnalysePanel analyse;
    private DioramaPanel diorama;

    /**
     * One button of the tool row: its label key, the id of the item drawn as its icon, why it is
     * off (null when it is on), and whether it is lit.
     */
    @Environment(EnvType.CLIENT)
    private record Tool(String key, String icon, class_2561 off, boolean lit, Runnable action) {}

    public PalettesTab() {
        super("palettes");
    }

    private static class_2561 tr(String key, Object... args) {
        return class_2561.method_43469(key, args);
    }

    private static Palette selected() {
        return PaletteStore.get().selected();
    }

    private int entryCount() {
        Palette p = selected();
        return p == null ? 0 : p.entries.size();
    }

    /** The item an icon id names, or nothing when the game has no such item. */
    private static class_1799 icon(String id) {
        return class_7923.field_41178.method_17966(class_2960.method_60656(id)).map(class_1799::new).orElse(class_1799.field_8037);
    }

    private void filter() {
        PaletteStore store = PaletteStore.get();
        rows = Stream.concat(store.own().stream(), store.presets().stream())
                .filter(p -> PaletteSearch.matches(query, p.name, p.tags)).toList();
    }

    @Override
    protected void layout(Bounds b) {
        Palette p = selected();
        boolean changed = p != laidOut;
        // A panel shows one palette, so another selection closes it.
        if (changed) closePanel();
        filter();

        int top = b.y() + PAD + ToolButton.ICON + 4;
        int listW = Math.clamp(b.w() / 3, 100, 160);
        int x = b.x() + PAD;
        widgets.search(x, top, listW, tr("palettes.dorlafen.search"), s -> {
            query = s;
            filter();
        }).method_1852(query);
        list.area = new Bounds(x, top + ROW, listW, b.bottom() - PAD - top - ROW);
        int rx = x + listW + 4;
        head = new Bounds(rx, top, b.right() - PAD - rx, ROW);
        // The bottom line is kept for the note.
        body = new Bounds(rx, top + ROW, head.w(), b.bottom() - PAD - 11 - top - ROW);
        entries.area = body;
        // The palette that just arrived is scrolled into view, with its blocks from the top.
        if (changed && rows.contains(p)) list.reveal(rows.indexOf(p));
        if (changed) entries.reveal(0);
        laidOut = p;

        tools(b, p);
        Runnable close = () -> {
            closePanel();
            rebuild();
        };
        if (analyse != null) analyse.layout(widgets, body, close);
        if (diorama != null) diorama.layout(widgets, body, close, (layout, seed) -> open(new PaletteDialogs.Export(p, layout, seed)));
    }

    /** The tool row: what makes palettes, then what works on the selected one. */
    private void tools(Bounds b, Palette p) {
        PaletteStore store = PaletteStore.get();
        class_2561 none = p == null ? tr("palettes.dorlafen.none") : null;
        class_2561 fixed = none != null ? none : p.preset ? tr("palettes.dorlafen.preset") : null;
        class_2561 building = PaletteDialogs.indexReady() ? null : tr("palettes.dorlafen.index_building");
        List<Tool> make = List.of(
                new Tool("palettes.dorlafen.import", "hopper", null, false,
                        () -> open(new PaletteDialogs.Import(this::made))),
                new Tool("palettes.dorlafen.generate.title", "amethyst_shard", building, false,
                        () -> open(new PaletteDialogs.Generate(MatchState.colour(), this::made))),
                new Tool("palettes.dorlafen.image.title", "painting", building, false,
                        () -> open(new PaletteDialogs.Image(this::made))),
                new Tool("palettes.dorlafen.tool.capture", "map", Capture.unavailable().orElse(null), Capture.armed(),
                        this::capture));
        List<Tool> work = List.of(
                new Tool("palettes.dorlafen.tool.rename", "name_tag", fixed, false,
                        () -> open(new PaletteDialogs.Name(tr("palettes.dorlafen.tool.rename"), tr("palettes.dorlafen.tool.rename"),
                                p.name, name -> {
                                    store.rename(p, name);
                                    rebuild();
                                }))),
                new Tool("palettes.dorlafen.tool.duplicate", "book", none, false,
                        () -> open(new PaletteDialogs.Name(tr("palettes.dorlafen.tool.duplicate"), tr("palettes.dorlafen.tool.duplicate"),
                                store.unique(p.name), name -> {
                                    Palette copy = store.copy(p);
                                    // The copy already has a free name; rename() makes another one typed free too.
                                    if (!name.equals(copy.name)) store.rename(copy, name);
                                    rebuild();
                                }))),
                new Tool("palettes.dorlafen.tool.delete", "barrier", fixed, false,
                        () -> open(new PaletteDialogs.Confirm(tr("palettes.dorlafen.tool.delete"),
                                tr("palettes.dorlafen.delete.confirm", p.name), tr("palettes.dorlafen.tool.delete"), () -> {
                                    store.delete(p);
                                    rebuild();
                                }))),
                new Tool("palettes.dorlafen.tool.share", "paper", none, false, () -> {
                    class_310.method_1551().field_1774.method_1455(PaletteDialogs.share(p));
                    say(tr("palettes.dorlafen.share.copied", p.name), Theme.GOOD);
                }),
                new Tool("palettes.dorlafen.worldedit.title", "wooden_axe", none, false,
                        () -> open(new PaletteDialogs.WorldEdit(p))),
                new Tool("palettes.dorlafen.tool.analyse", "spyglass", none, analyse != null, () -> panel(true, p)),
                new Tool("palettes.dorlafen.tool.diorama", "grass_block", none, diorama != null, () -> panel(false, p)),
                new Tool("palettes.dorlafen.hotbar.title", "bundle", none != null ? none : HotbarFill.unavailable().orElse(null), false,
                        () -> open(new PaletteDialogs.Hotbar(p.entries))),
                new Tool("palettes.dorlafen.tool.export", "chest", none, false,
                        () -> open(new PaletteDialogs.Export(p, Layout.valueOf(ModSettings.defaultLayout.name()), System.nanoTime()))));

        // Labels are shown only when every button fits with its label; otherwise icons, with the
        // label as the tooltip.
        int wanted = GROUP_GAP;
        for (Tool t : make) wanted += ToolButton.labelledWidth(tr(t.key)) + GAP;
        for (Tool t : work) wanted += ToolButton.labelledWidth(tr(t.key)) + GAP;
        boolean labelled = wanted <= b.w() - 2 * PAD;
        int x = place(make, b.x() + PAD, b.y() + PAD, labelled);
        place(work, x + GROUP_GAP, b.y() + PAD, labelled);
    }

    private int place(List<Tool> tools, int x, int y, boolean labelled) {
        for (Tool t : tools) {
            class_2561 label = tr(t.key);
            int w = labelled ? ToolButton.labelledWidth(label) : ToolButton.ICON;
            ToolButton button = widgets.add(new ToolButton(x, y, w, icon(t.icon), label, labelled, t.lit, t.action));
            // Without its label, a button that is off names itself before the reason.
            if (t.off != null) Widgets.disable(button, labelled ? t.off : class_5244.method_32700(label, t.off));
            else if (!labelled) button.method_47400(class_7919.method_47407(label));
            x += w + GAP;
        }
        return x;
    }

    /** Arms a capture, or cancels the one that is armed. */
    private void capture() {
        if (Capture.armed()) {
            Capture.cancel();
            rebuild();
            return;
        }
        Capture.arm();
        // The corners are placed in the world, so the window makes way, as it does for the eyedropper.
        class_310.method_1551().method_1507(null);
    }

    /** A dialog made a palette; the store has already selected it. */
    private void made(Palette p) {
        rebuild();
    }

    /** Opens the analysis or the diorama for the palette, or closes it when it is already open. */
    private void panel(boolean analysis, Palette p) {
        boolean was = analysis ? analyse != null : diorama != null;
        closePanel();
        if (!was && analysis) analyse = new AnalysePanel(p);
        if (!was && !analysis) {
            diorama = new DioramaPanel(p);
            if (diorama.empty()) {
                closePanel();
                say(tr("command.dorlafen.export.empty"), Theme.FAIR);
            }
        }
        rebuild();
    }

    private void closePanel() {
        if (diorama != null) diorama.close();
        diorama = null;
        analyse = null;
    }

    @Override
    public void closed() {
        closePanel();
    }

    @Override
    protected boolean dismissPanel() {
        if (analyse == null && diorama == null) return false;
        closePanel();
        rebuild();
        return true;
    }

    @Override
    public void tick() {
        super.tick();
        // A selection made elsewhere while the window is open.
        if (!dialogOpen() && selected() != laidOut) rebuild();
    }

    // -------------------------------------------------------------------------------------------------------
    // Drawing
    // -------------------------------------------------------------------------------------------------------

    @Override
    protected void draw(class_332 g, Bounds b, int mouseX, int mouseY, float delta) {
        Palette p = selected();
        Bounds a = list.area;
        g.method_25294(a.x(), a.y(), a.right(), a.bottom(), Theme.WELL);
        list.render(g, mouseX, mouseY, (ctx, i, x, y, w, h, over) -> {
            Palette row = rows.get(i);
            boolean chosen = row == p;
            if (chosen) ctx.method_25294(x, y, x + w, y + h, over ? Theme.LIT_HOVER : Theme.LIT);
            else if (over) ctx.method_25294(x, y, x + w, y + h, Theme.HOVER);
            // A line where the presets start.
            if (row.preset && i > 0 && !rows.get(i - 1).preset) ctx.method_25294(x, y, x + w, y + 1, Theme.BORDER);
            ctx.method_51433(font(), fit(row.name, w - 6), x + 3, y + 2, chosen ? Theme.ON_LIT : row.preset ? Theme.SOFT : Theme.TEXT, false);
        });

        if (p != null) header(g, p, head.x(), head.y() + 5, head.w(), 1f);
        if (analyse != null) {
            analyse.draw(g, mouseX, mouseY);
        } else if (diorama != null) {
            diorama.draw(g, mouseX, mouseY);
        } else {
            g.method_25294(body.x(), body.y(), body.right(), body.bottom(), Theme.WELL);
            if (p == null) {
                Widgets.centred(g, tr("palettes.dorlafen.none"), body.x() + body.w() / 2, body.y() + 12, Theme.DIM);
            } else {
                entries.render(g, mouseX, mouseY, (ctx, i, x, y, w, h, over) -> {
                    PaletteEntry e = p.entries.get(i);
                    if (over) {
                        ctx.method_25294(x, y, x + w, y + h, Theme.HOVER);
                        DeferredTooltips.text(font(), class_2561.method_43470(e.idWithProperties()), mouseX, mouseY);
                    }
                    entry(ctx, e, x, y, w, 1f);
                });
            }
        }
        class_2561 note = note();
        if (note != null) g.method_51433(font(), fit(note.getString(), head.w()), head.x(), b.bottom() - PAD - 9, noteColour(), false);
    }

    /** The palette's name, and its tags after it. */
    private static void header(class_332 g, Palette p, int x, int y, int w, float opacity) {
        String name = fit(p.name, w);
        g.method_51433(font(), name, x, y, ARGB.multiplyAlpha(Theme.TEXT, opacity), false);
        int room = w - font().method_1727(name) - 6;
        if (!p.tags.isEmpty() && room > 20) {
            g.method_51433(font(), fit(String.join(", ", p.tags), room), x + w - room, y, ARGB.multiplyAlpha(Theme.DIM, opacity), false);
        }
    }

    /** One block of the palette: icon, name, weight when above one, and its colour at the right. */
    private static void entry(class_332 g, PaletteEntry e, int x, int y, int w, float opacity) {
        Widgets.blockIcon(g, PaletteBlocks.icon(e), x + 2, y + 1);
        int right = x + w - 4;
        Color colour = PaletteBlocks.colour(e);
        if (colour != null) {
            g.method_25294(right - 12, y + 3, right, y + 15, ARGB.multiplyAlpha(0xFF000000, opacity));
            g.method_25294(right - 11, y + 4, right - 1, y + 14, ARGB.multiplyAlpha(0xFF000000 | colour.rgb(), opacity));
        }
        right -= 16;
        if (e.weight() > 1) {
            String weight = "×" + e.weight();
            right -= font().method_1727(weight);
            g.method_51433(font(), weight, right, y + 5, ARGB.multiplyAlpha(Theme.DIM, opacity), false);
            right -= 4;
        }
        g.method_51433(font(), fit(PaletteBlocks.name(e).getString(), right - x - 22), x + 22, y + 5,
                ARGB.multiplyAlpha(Theme.TEXT, opacity), false);
    }

    /** The selected palette's name and blocks, across the whole pinned window. */
    @Override
    public void renderPinned(class_332 g, Bounds b, float opacity) {
        g.method_25294(b.x(), b.y(), b.right(), b.bottom(), ARGB.multiplyAlpha(Theme.BACKING, opacity));
        Palette p = selected();
        if (p == null) {
            Widgets.centred(g, tr("palettes.dorlafen.none"), b.x() + b.w() / 2, b.y() + b.h() / 2 - 4, ARGB.multiplyAlpha(Theme.DIM, opacity));
            return;
        }
        header(g, p, b.x() + PAD, b.y() + PAD, b.w() - 2 * PAD, opacity);
        Bounds area = new Bounds(b.x() + PAD, b.y() + PAD + LINE, b.w() - 2 * PAD, b.h() - 2 * PAD - LINE);
        new Widgets.ScrollList(area, ROW, p.entries::size).render(g, -1, -1, (ctx, i, x, y, w, h, over) -> entry(ctx, p.entries.get(i), x, y, w, opacity));
    }

    // -------------------------------------------------------------------------------------------------------
    // Input
    // -------------------------------------------------------------------------------------------------------

    @Override
    protected boolean clicked(MouseButtonEvent e, boolean doubled) {
        if (analyse != null && analyse.clicked(e)) return true;
        if (diorama != null && diorama.clicked(e)) return true;
        boolean blocks = analyse == null && diorama == null;
        if (list.mouseClicked(e) || blocks && entries.mouseClicked(e)) return true;
        int row = list.rowAt(e.x(), e.y());
        if (row < 0 || e.button() != 0) return false;
        PaletteStore.get().select(rows.get(row));
        rebuild();
        return true;
    }

    @Override
    protected boolean dragged(MouseButtonEvent e, double dx, double dy) {
        return analyse != null && analyse.dragged(e) || diorama != null && diorama.dragged(dx, dy)
                || list.mouseDragged(e) || entries.mouseDragged(e);
    }

    @Override
    protected boolean released(MouseButtonEvent e) {
        // Every part hears the release, so none is left mid-drag.
        boolean took = analyse != null && analyse.released();
        took |= diorama != null && diorama.released();
        return took | list.mouseReleased() | entries.mouseReleased();
    }

    @Override
    protected boolean scrolled(double x, double y, double horizontal, double vertical) {
        if (analyse != null && analyse.scrolled(x, y, vertical)) return true;
        return analyse == null && diorama == null && entries.mouseScrolled(x, y, vertical) || list.mouseScrolled(x, y, vertical);
    }
}
