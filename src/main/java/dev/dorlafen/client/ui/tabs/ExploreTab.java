/*
 * Plots filtered block faces as coloured squares on a hue/lightness plane that can be zoomed and
 * panned. init lays out the control row and the plot rectangle. sync runs at the start of every
 * render and rebuilds the dot list only when the MatchState revision or the index version changes,
 * or when seenRevision has been reset to -1. zoom, centreX and centreY together pick the part of
 * the unit square that is shown; screenX and screenY map dots through it, and confine keeps it
 * inside the square. A press, drag and release counts as a pan or a click depending on how far the
 * pointer moved; a click hands the nearest dot to MatchState.
 */
package dev.dorlafen.client.ui.tabs;

import dev.dorlafen.client.ARGB;
import dev.dorlafen.client.index.BlockIndex;
import dev.dorlafen.client.index.Entry;
import dev.dorlafen.client.index.Query;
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
import dev.dorlafen.core.color.Color;
import dev.dorlafen.core.color.Face;
import dev.dorlafen.core.color.Oklch;
import dev.dorlafen.core.palette.PaletteEntry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_5250;
import net.minecraft.class_7919;

/**
 * Plots every block face that passes the Match tab's filters by oklch hue
 * (horizontal) and lightness (vertical). The wheel zooms around the cursor,
 * dragging pans, and clicking a dot sends that face to the Match tab. Blocks
 * handed over as a highlight are ringed, with a button to clear them.
 */
@Environment(EnvType.CLIENT)
public final class ExploreTab extends Tab {

    /**
     * PAD insets everything from the tab bounds, GAP spaces the buttons and the plot below them,
     * and AXIS is the strip kept below and left of the plot for the hue and lightness ramps.
     */
    private static final int PAD = 3, GAP = 2, AXIS = 6;

    /**
     * At the maximum zoom the view spans 1/32 of each axis.
     */
    private static final double MAX_ZOOM = 32.0;

    /**
     * A dot is hovered or clicked only if its centre is within REACH pixels of the cursor; a press
     * may drift up to CLICK_SLOP pixels on each axis and still count as a click rather than a pan.
     */
    private static final int REACH = 5, CLICK_SLOP = 3;

    private Bounds area = new Bounds(0, 0, 0, 0);
    private Bounds plot = area;
    private final Widgets controls = new Widgets();

    /**
     * hue is the oklch hue divided by 360, so it falls in the same 0..1 range as lightness; size
     * is the side in pixels of the drawn square.
     */
    private record Dot(Entry entry, Face face, int rgb, double hue, double lightness, int size, boolean ringed) {}

    private List<Dot> dots = List.of();
    /**
     * Setting seenRevision to -1 makes the next sync rebuild the dots.
     */
    private int seenRevision = -1, seenVersion = -1;
    /**
     * The last list seen in Handoff.exploreHighlight, compared by reference in sync.
     */
    private List<PaletteEntry> highlight;
    private class_339 clear;

    /**
     * centreX and centreY are the unit-square point drawn at the middle of the plot.
     */
    private double zoom = 1, centreX = 0.5, centreY = 0.5;
    /**
     * pressed means the left button went down inside the plot; panned means the drag went past the
     * slop.
     */
    private boolean pressed, panned;
    private double pressX, pressY;

    public ExploreTab() { super("explore"); }

    private static class_5250 tr(String key, Object... args) {
        return class_2561.method_43469("explore.dorlafen." + key, args);
    }

    @Override
    public void init(Bounds b) {
        this.area = b;
        controls.clear();
        var f = MatchState.filters();
        int x = b.x() + PAD, y = b.y() + PAD;
        class_2561 chroma = tr("chroma");
        controls.label(x, y + 4, chroma, Theme.TEXT);
        x += Widgets.tw(chroma) + 4;
        // Both spinners step by 0.02 over 0..0.4 and write straight into the shared filters that
        // the Match tab also edits.
        controls.spin(x, y, 50, f.chromaMin, 0.02, 0, 0.4, false, v -> {
            f.chromaMin = v;
            MatchState.changed();
        }).method_47400(class_7919.method_47407(tr("chroma.min.tip")));
        x += 52;
        controls.spin(x, y, 50, f.chromaMax, 0.02, 0, 0.4, false, v -> {
            f.chromaMax = v;
            MatchState.changed();
        }).method_47400(class_7919.method_47407(tr("chroma.max.tip")));
        x += 52;
        class_2561 reset = tr("reset_view");
        // Zoom 1 centred on 0.5 shows the whole unit square.
        controls.button(x, y, reset, () -> {
            zoom = 1;
            centreX = 0.5;
            centreY = 0.5;
        }).method_47400(class_7919.method_47407(tr("reset_view.tip")));
        x += Widgets.buttonWidth(reset) + GAP;
        clear = controls.button(x, y, tr("clear_highlight"), () -> {
            Handoff.exploreHighlight = null;
            seenRevision = -1; // rebuild so the rings drop
        });
        // The plot starts below the 16-pixel control row plus GAP.
        int oy = y + 16 + GAP;
        // Example: with bounds (0,0,200,100), oy is 21 and the plot is (9,21,188,70). The height
        // never drops below 8, even in a very short tab.
        plot = new Bounds(b.x() + PAD + AXIS, oy, b.w() - 2 * PAD - AXIS, Math.max(8, b.bottom() - PAD - AXIS - oy));
        seenRevision = -1;
    }

    private void sync() {
        BlockIndex index = BlockIndex.get();
        MatchState.follow();
        // A newly handed-over list triggers a rebuild even if its contents are equal to the old
        // one.
        if (Handoff.exploreHighlight != highlight) {
            highlight = Handoff.exploreHighlight;
            seenRevision = -1;
        }
        // Disabled while nothing is highlighted, with a tooltip that says why.
        boolean ringing = highlight != null && !highlight.isEmpty();
        // The button is only touched when its enabled state flips, so the tooltip is not rebuilt
        // every frame; clear is null until init has run.
        if (clear != null && clear.field_22763 != ringing) {
            clear.field_22763 = ringing;
            clear.method_47400(class_7919.method_47407(ringing ? tr("clear_highlight.tip") : tr("clear_highlight.none")));
        }
        // This check comes after the highlight check so that a highlight change, which resets
        // seenRevision, still gets through.
        if (seenRevision == MatchState.revision() && seenVersion == index.version()) return;
        seenRevision = MatchState.revision();
        seenVersion = index.version();
        if (!index.ready()) {
            dots = List.of();
            return;
        }
        // Uncapped: every match is plotted.
        Set<String> ringed = new HashSet<>();
        // Rings go by block id, so every face and state of a highlighted block is ringed.
        if (ringing) for (PaletteEntry e : highlight) ringed.add(e.blockId());
        Query q = MatchState.query(Integer.MAX_VALUE);
        List<Dot> out = new ArrayList<>();
        for (BlockIndex.Match m : index.closest(MatchState.target(), q)) {
            // The face's mean colour with its tint applied.
            Color c = m.entry().face(m.face(), q.tint).mean(q.scale);
            Oklch lch = c.oklch();
            // Size grows with chroma: c = 0.13 gives round(1.625) = 2, so size 4; any chroma of
            // 0.2 or more hits the cap of 5.
            int size = 2 + (int) Math.min(3, Math.round(lch.c() / 0.08));
            out.add(new Dot(m.entry(), m.face(), c.rgb(), lch.h() / 360, lch.l(), size, ringed.contains(m.entry().id())));
        }
        dots = out;
    }

    // Current magnification.
    private double scale() { return zoom; }

    /**
     * Shifts the hue by the view centre, scales it by the zoom and recentres it on the plot's
     * pixel span. At zoom 2 with centreX 0.5, hue 0.25 gives (-0.25*2 + 0.5) = 0, the left edge.
     */
    private int screenX(double hue) {
        return plot.x() + (int) Math.round(((hue - centreX) * scale() + 0.5) * (plot.w() - 1));
    }

    /**
     * Same mapping as screenX, but flipped so that higher lightness is drawn higher up.
     */
    private int screenY(double lightness) {
        return plot.y() + (int) Math.round((0.5 - (lightness - centreY) * scale()) * (plot.h() - 1));
    }

    /**
     * half is half the visible span. Keeping the centre within [half, 1 - half] keeps the view
     * inside the square; at zoom 1 this pins the centre to 0.5, and at zoom 4 it allows
     * 0.125..0.875.
     */
    private void confine() {
        zoom = Math.clamp(zoom, 1, MAX_ZOOM);
        double half = 0.5 / zoom;
        centreX = Math.clamp(centreX, half, 1 - half);
        centreY = Math.clamp(centreY, half, 1 - half);
    }

    @Override
    public void render(class_332 g, Bounds b, int mouseX, int mouseY, float delta) {
        sync();
        class_327 font = class_310.method_1551().field_1772;
        // The hovered dot comes back from draw, so the tooltip matches the outline.
        Dot over = draw(g, font, 1, mouseX, mouseY);
        controls.render(g, mouseX, mouseY, delta);
        class_2561 count = tr("count", dots.size());
        g.method_51439(font, count, b.right() - PAD - font.method_27525(count), b.y() + PAD + 4, Theme.DIM, false);

        // The tooltip is suppressed while a drag is panning.
        if (over != null && !panned) {
            Entry e = over.entry;
            List<class_2561> tip = new ArrayList<>();
            tip.add(e.properties().isEmpty() ? e.name()
                : class_2561.method_43469("match.dorlafen.name_with_state", e.name(), e.properties()));
            tip.add(class_2561.method_43470(String.format("#%06X", over.rgb)).method_54663(Theme.TIP_DIM));
            tip.add(tr("click").method_54663(Theme.TIP_DIM));
            int tipWidth = tip.stream().mapToInt(font::method_27525).max().orElse(0);
            // The tooltip flips to the left of the cursor when it would run past the scaled window
            // width, so the icon moves to the other side as well.
            boolean tipOnLeft = mouseX + 12 + tipWidth + 4 > class_310.method_1551().method_22683().method_4486();
            int ix = tipOnLeft ? Math.min(b.right() - 17, mouseX + 6) : Math.max(b.x() + 1, mouseX - 22);
            int iy = Math.max(b.y() + 1, mouseY - 22);
            // A frame one pixel wider than the 16-pixel block icon.
            g.method_25294(ix - 1, iy - 1, ix + 17, iy + 17, Theme.sink(0xE0));
            Widgets.blockIcon(g, e.block(), ix, iy);
            DeferredTooltips.components(font, tip, mouseX, mouseY);
        }
    }

    /** Draws the plot at the given opacity, without hover. */
    @Override
    public void renderPinned(class_332 g, Bounds b, float opacity) {
        sync();
        draw(g, class_310.method_1551().field_1772, opacity, -1, -1);
    }

    /** Paints the backing, axes and dots, outlines the dot nearest the cursor and returns it. */
    private Dot draw(class_332 g, class_327 font, float opacity, int mouseX, int mouseY) {
        Bounds p = plot;
        g.method_25294(area.x(), area.y(), area.right(), area.bottom(), ARGB.multiplyAlpha(Theme.BACKING, opacity));
        g.method_25294(p.x() - 1, p.y() - 1, p.right() + 1, p.bottom() + 1, ARGB.multiplyAlpha(Theme.BORDER, opacity));
        g.method_25294(p.x(), p.y(), p.right(), p.bottom(), ARGB.multiplyAlpha(Theme.WELL, opacity));
        // The hue gradient under the bottom axis and a lightness ramp down
        // the left one; both follow the current view.
        double half = 0.5 / zoom;
        // Every second column samples the visible hue window linearly, at fixed L 0.72 and C 0.13,
        // so only the hue changes along the strip.
        for (int x = 0; x < p.w(); x += 2) {
            double hue = centreX - half + 2 * half * x / Math.max(1, p.w() - 1);
            int hueRgb = Color.ofOklch(new Oklch(0.72, 0.13, hue * 360)).rgb();
            g.method_25294(p.x() + x, p.bottom() + 2, Math.min(p.right(), p.x() + x + 2), p.bottom() + AXIS, ARGB.multiplyAlpha(0xFF000000 | hueRgb, opacity));
        }
        for (int y = 0; y < p.h(); y += 2) {
            // The ramp runs from centreY + half at the top down to centreY - half at the bottom.
            double lightness = centreY + half - 2 * half * y / Math.max(1, p.h() - 1);
            // Multiplying by 0x10101 copies the grey byte into red, green and blue.
            int grey = (int) Math.round(Math.clamp(lightness, 0, 1) * 255);
            g.method_25294(p.x() - AXIS, p.y() + y, p.x() - 2, Math.min(p.bottom(), p.y() + y + 2), ARGB.multiplyAlpha(0xFF000000 | (grey * 0x10101), opacity));
        }
        if (!BlockIndex.get().ready()) {
            Widgets.centred(g, class_2561.method_43469("match.dorlafen.building", Math.round(BlockIndex.get().progress() * 100)), p.x() + p.w() / 2, p.y() + p.h() / 2 - 4, ARGB.multiplyAlpha(Theme.DIM, opacity));
            return null;
        }
        if (dots.isEmpty()) {
            Widgets.centred(g, class_2561.method_43471("match.dorlafen.no_results"), p.x() + p.w() / 2, p.y() + p.h() / 2 - 4, ARGB.multiplyAlpha(Theme.DIM, opacity));
            return null;
        }
        Dot nearest = null;
        // Starting at 26 admits squared distances up to 25, i.e. REACH squared; the strict
        // comparison leaves ties with the earlier dot.
        int best = REACH * REACH + 1;
        // The scissor clips dots that straddle the plot edge; it is popped before the final
        // return, and the two early returns above happen before it is pushed.
        g.method_44379(p.x(), p.y(), p.right(), p.bottom());
        for (Dot d : dots) {
            int x = screenX(d.hue), y = screenY(d.lightness), s = d.size;
            int x0 = x - s / 2, y0 = y - s / 2;
            // Skips squares that lie wholly outside the plot.
            if (x0 + s < p.x() || x0 > p.right() || y0 + s < p.y() || y0 > p.bottom()) continue;
            g.method_25294(x0, y0, x0 + s, y0 + s, ARGB.multiplyAlpha(0xFF000000 | d.rgb, opacity));
            if (d.ringed) g.method_49601(x0 - 2, y0 - 2, s + 4, s + 4, ARGB.multiplyAlpha(Theme.STRONG, opacity));
            int dx = x - mouseX, dy = y - mouseY;
            int far = dx * dx + dy * dy;
            if (far < best && p.contains(mouseX, mouseY)) {
                best = far;
                nearest = d;
            }
        }
        if (nearest != null) {
            int x = screenX(nearest.hue), y = screenY(nearest.lightness), s = nearest.size;
            // Drawn after every dot so it sits on top; unlike the dots, it is not faded by
            // opacity.
            g.method_49601(x - s / 2 - 1, y - s / 2 - 1, s + 2, s + 2, Theme.STRONG);
        }
        g.method_44380();
        return nearest;
    }

    /** The dot nearest the point within reach, or null. */
    private Dot at(double mx, double my) {
        // Positions are recomputed from the current view, so a release picks by the same distance
        // rule as the hover.
        if (!plot.contains(mx, my)) return null;
        Dot nearest = null;
        double best = REACH * REACH + 1;
        for (Dot d : dots) {
            double dx = screenX(d.hue) - mx, dy = screenY(d.lightness) - my;
            double far = dx * dx + dy * dy;
            if (far < best) {
                best = far;
                nearest = d;
            }
        }
        return nearest;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent e, boolean doubled) {
        // Controls get the first chance at a click, so buttons above the plot keep working.
        if (controls.mouseClicked(e, doubled)) return true;
        if (e.button() == 0 && plot.contains(e.x(), e.y())) {
            pressed = true;
            panned = false;
            pressX = e.x();
            pressY = e.y();
            return true;
        }
        return false;
    }

    /** Drag-pans once the slack is spent; slack stays click territory, and the plot eats motion either way. */
    @Override
    public boolean mouseDragged(MouseButtonEvent e, double dx, double dy) {
        // A drag that did not start on the plot belongs to the controls, such as a spinner.
        if (!pressed) return controls.mouseDragged(e, dx, dy);
        if (!panned && Math.abs(e.x() - pressX) <= CLICK_SLOP && Math.abs(e.y() - pressY) <= CLICK_SLOP) return true;
        panned = true;
        // Pixel deltas become unit-square deltas by dividing by the pixel span and the zoom.
        // Dragging right lowers centreX so the content follows the pointer; dy is added because
        // screen y runs opposite to lightness.
        centreX -= dx / Math.max(1, plot.w() - 1) / zoom;
        centreY += dy / Math.max(1, plot.h() - 1) / zoom;
        confine();
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent e) {
        if (!pressed) return controls.mouseReleased(e);
        pressed = false;
        boolean wasPan = panned;
        panned = false;
        // A finished pan never selects a dot.
        if (wasPan) return true;
        Dot d = at(e.x(), e.y());
        if (d == null) return true;
        // The clicked face goes to MatchState, and the Match tab is brought forward if a screen is
        // open.
        MatchState.setEntry(d.entry, d.face, null);
        MatchState.remember();
        ChromaScreen screen = ChromaScreen.current();
        if (screen != null) screen.select("match");
        return true;
    }

    /** The wheel zooms around the point under the cursor. */
    @Override
    public boolean mouseScrolled(double x, double y, double h, double v) {
        // A purely horizontal scroll is left unhandled.
        if (v == 0) return false;
        if (controls.method_25401(x, y, h, v)) return true;
        if (!plot.contains(x, y)) return false;
        // fx and fy are the cursor's offset from the plot centre as a fraction of the visible
        // span, each in -0.5..0.5 with y flipped.
        double fx = (x - plot.x()) / Math.max(1, plot.w() - 1) - 0.5;
        double fy = 0.5 - (y - plot.y()) / Math.max(1, plot.h() - 1);
        double hue = centreX + fx / zoom, lightness = centreY + fy / zoom;
        // Each wheel notch multiplies the zoom by 1.25, and a negative v divides it.
        zoom = Math.clamp(zoom * Math.pow(1.25, v), 1, MAX_ZOOM);
        // Moves the centre so that the point under the cursor stays put. Example: zoom 1 to 1.25
        // with fx 0.3 puts hue 0.8 under the cursor, so centreX becomes 0.8 - 0.24 = 0.56, which
        // confine accepts because half is 0.4.
        centreX = hue - fx / zoom;
        centreY = lightness - fy / zoom;
        confine();
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent e) {
        // Escape while typing is left unhandled here.
        if (controls.typing() && e.isEscape()) return false;
        // While a field has focus, every key counts as handled.
        return controls.keyPressed(e) || controls.typing();
    }

    @Override
    public boolean charTyped(CharacterEvent e) {
        return controls.charTyped(e);
    }

    @Override
    public boolean typing() {
        return controls.typing();
    }
}
