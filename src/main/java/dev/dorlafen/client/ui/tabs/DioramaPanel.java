/*
 * Builds a preview from the palette entries that have a block state, then draws their arrangement
 * either as a flat texture baked on the CPU or, through DioramaPip, as 3D blocks the user can
 * orbit. The lists kept, states and looks share indices, and each arrangement cell holds one of
 * those indices or a negative value for an empty cell. arrange() rebuilds the arrangement and
 * marks the texture stale, and draw() repaints lazily. layout() sets view, which draw() and the
 * orbit handlers read, so it has to run first. Mouse input goes clicked, then dragged, then
 * released, and drives yaw and pitch.
 */
package dev.dorlafen.client.ui.tabs;

import dev.dorlafen.client.ARGB;
import dev.dorlafen.client.Abgr;
import dev.dorlafen.client.ModSettings;
import dev.dorlafen.client.action.PaletteBlocks;
import dev.dorlafen.client.input.MouseButtonEvent;
import dev.dorlafen.client.ui.Bounds;
import dev.dorlafen.client.ui.DeferredTooltips;
import dev.dorlafen.client.ui.Theme;
import dev.dorlafen.client.ui.Widgets;
import dev.dorlafen.core.color.Scale;
import dev.dorlafen.core.color.TextureStats;
import dev.dorlafen.core.export.Arrangement;
import dev.dorlafen.core.export.Layout;
import dev.dorlafen.core.export.LayoutOptions;
import dev.dorlafen.core.palette.Palette;
import dev.dorlafen.core.palette.PaletteEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BiConsumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_7919;

/**
 * Diorama preview: the palette's {@link dev.dorlafen.core.export.Arrangement
 * arrangement} drawn as a flat texture map or as 3D blocks.  Owns its preview
 * texture and the widgets on its strip.
 */
@Environment(EnvType.CLIENT)
final class DioramaPanel implements AutoCloseable {
    /**
     * The order the layout cycler steps through.
     */
    private static final List<Layout> LAYOUTS = List.of(Layout.NOISE_CLUSTERS, Layout.HEIGHT_GRADIENT, Layout.DITHER);
    /**
     * Texels per cell edge in the baked texture, matching the Scale.T16 faces indexed as ty *
     * TEXELS + tx.
     */
    private static final int TEXELS = 16;
    /**
     * Fill for cells that have an entry but no texture stats.
     */
    private static final int NO_TEXTURE = 0xFF2A2E35;

    /**
     * Static so that every texture registered by any panel gets a distinct id.
     */
    private static int nextId;
    /** View and layout are remembered across opens. */
    private static boolean threeD;
    /**
     * Static, like threeD, so a new panel starts with the last choice.
     */
    private static Layout layout = Layout.NOISE_CLUSTERS;

    private final List<PaletteEntry> kept = new ArrayList<>();
    private final List<class_2680> states = new ArrayList<>();
    /**
     * Parallel to kept and states; an element may be null, which paint() checks.
     */
    private final List<TextureStats> looks = new ArrayList<>();
    private long seed = System.nanoTime();
    private Arrangement arrangement;

    private class_1043 texture;
    private class_2960 textureId;
    private boolean painted;
    /**
     * The Theme.WELL colour the texture was composited over; a theme change forces a repaint.
     */
    private int paintedOver;

    /**
     * Orbit angles in degrees, passed straight to DioramaPip.
     */
    private float yaw = -25f, pitch = 15f;
    private Bounds area, view;
    private boolean orbiting;

    DioramaPanel(Palette palette) {
        for (PaletteEntry e : palette.entries) {
            class_2680 state = PaletteBlocks.state(e);
            // Skipping the entry in all three lists keeps their indices aligned.
            if (state == null) continue;      // no block to show
            kept.add(e);
            states.add(state);
            looks.add(PaletteBlocks.stats(e));
        }
        arrange();
    }

    boolean empty() { return kept.isEmpty(); }

    /** The current layout. */
    Layout layout() { return layout; }

    /** The current seed. */
    long seed() { return seed; }

    private void arrange() {
        // Weights are taken in kept order, so arrangement entry i means kept.get(i); with nothing
        // kept the arrangement is null and draw() only fills the background.
        arrangement = kept.isEmpty() ? null : Arrangement.of(kept.stream().map(PaletteEntry::weight).toList(), LayoutOptions.of(layout, ModSettings.patchSize, false, seed));
        painted = false;
    }

    private static class_2561 name(Layout l) {
        return class_2561.method_43471("option.dorlafen.layoutchoice." + l.name().toLowerCase(Locale.ROOT));
    }

    // ---- strip ----

    /**
     * Lay out the control strip along the top of {@code area}; the view fills
     * the rest below.  {@code export} receives the current layout and seed.
     */
    void layout(Widgets widgets, Bounds area, Runnable close, BiConsumer<Layout, Long> export) {
        this.area = area;
        int x = area.x(), y = area.y();

        class_2561 flat = class_2561.method_43471("palettes.dorlafen.diorama.flat");
        class_2561 solid = class_2561.method_43471("palettes.dorlafen.diorama.3d");
        // Wide enough for the longer of the two labels, plus 10 for padding.
        int viewW = Math.max(Widgets.tw(flat), Widgets.tw(solid)) + 10;
        widgets.cycler(x, y, viewW, null, List.of(false, true), threeD, v -> v ? solid : flat, v -> threeD = v, class_2561.method_43471("palettes.dorlafen.diorama.view.tip"));
        x += viewW + 2;

        int layoutW = LAYOUTS.stream().mapToInt(l -> Widgets.tw(name(l))).max().orElse(60) + 10;
        // Changing the layout rebuilds the arrangement at once, keeping the current seed.
        widgets.cycler(x, y, layoutW, null, LAYOUTS, layout, DioramaPanel::name, l -> {
            layout = l;
            arrange();
        });
        x += layoutW + 2;

        class_2561 reroll = class_2561.method_43471("palettes.dorlafen.diorama.reroll");
        // A new seed gives a new arrangement with the same layout.
        widgets.button(x, y, reroll, () -> {
            seed = System.nanoTime();
            arrange();
        }).method_47400(class_7919.method_47407(class_2561.method_43471("palettes.dorlafen.diorama.reroll.tip")));
        x += Widgets.buttonWidth(reroll) + 2;

        widgets.button(x, y, class_2561.method_43471("palettes.dorlafen.tool.export"), () -> export.accept(layout, seed))
                .method_47400(class_7919.method_47407(class_2561.method_43471("palettes.dorlafen.diorama.export.tip")));

        widgets.add(new IconButton(area.right() - 16, y, 16, 16, IconButton.Glyph.CLOSE, class_2561.method_43471("palettes.dorlafen.panel.close"), close));

        // The controls are 16 high with a 2 pixel gap, so the view starts 18 below the strip's
        // top.
        view = new Bounds(area.x(), y + 18, area.w(), area.bottom() - y - 18);
    }

    void draw(class_332 g, int mouseX, int mouseY) {
        g.method_25294(view.x(), view.y(), view.right(), view.bottom(), Theme.WELL);
        if (arrangement == null) return;
        int w = arrangement.sizeX(), h = arrangement.sizeY();

        // Only layer z = 0 is shown, flattened row-major as y * w + x, the order DioramaPip reads.
        if (threeD) {
            class_2680[] cells = new class_2680[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int entry = arrangement.at(x, y, 0);
                    if (entry >= 0) cells[y * w + x] = states.get(entry);
                }
            }
            // For a 260x140 view and a 10x5 grid: min(260 / 13, 140 / 7) = 20.
            float scale = Math.min(view.w() / (w * 1.3f), view.h() / (h * 1.4f));
            DioramaPip.draw(g, view.x(), view.y(), view.w(), view.h(), scale, w, h, cells, yaw, pitch, ModSettings.dioramaPerspective);
            g.method_51439(PanelTab.font(), class_2561.method_43471("palettes.dorlafen.diorama.orbit"), view.x() + 3, view.bottom() - 10, Theme.DIM, false);
            return;
        }

        if (!painted || paintedOver != Theme.WELL) paint();
        // For a 200x100 view and a 30x10 grid: min(6, 10) = 6; the floor of 1 lets a very large
        // grid overflow the view.
        int cell = Math.max(1, Math.min(view.w() / w, view.h() / h));   // whole screen pixels
        int dw = w * cell, dh = h * cell;
        int dx = view.x() + (view.w() - dw) / 2;
        int dy = view.y() + (view.h() - dh) / 2;
        // The whole texture is stretched onto the dw by dh rectangle, an exact multiple of its
        // size in cells.
        g.method_25293(textureId, dx, dy, dw, dh, 0.0F, 0.0F, w * TEXELS, h * TEXELS, w * TEXELS, h * TEXELS);

        // Tooltip naming the block under the pointer.
        if (mouseX >= dx && mouseX < dx + dw && mouseY >= dy && mouseY < dy + dh) {
            // Screen y grows downward but paint() puts row 0 at the bottom, so with h = 10 the top
            // screen row maps to row 9.
            int entry = arrangement.at((mouseX - dx) / cell, h - 1 - (mouseY - dy) / cell, 0);
            if (entry >= 0) DeferredTooltips.text(PanelTab.font(), PaletteBlocks.name(kept.get(entry)), mouseX, mouseY);
        }
    }

    private void paint() {
        int w = arrangement.sizeX(), h = arrangement.sizeY();
        // A new texture is made only when the arrangement's size changes; the old one is
        // unregistered first.
        if (texture == null || texture.method_4525().method_4307() != w * TEXELS || texture.method_4525().method_4323() != h * TEXELS) {
            close();
            textureId = class_2960.method_60655("dorlafen", "diorama_" + nextId++);
            texture = new class_1043(new class_1011(w * TEXELS, h * TEXELS, false));
            class_310.method_1551().method_1531().method_4616(textureId, texture);
        }

        class_1011 image = texture.method_4525();

        // Each face is rasterized once and copied into every cell that uses it.
        int[][] faces = new int[looks.size()][];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int entry = arrangement.at(x, y, 0);
                int[] face = null;
                if (entry >= 0 && looks.get(entry) != null) {
                    // Each entry's face is computed at most once per paint.
                    if (faces[entry] == null) faces[entry] = looks.get(entry).pixels(Scale.T16);
                    face = faces[entry];
                }
                // Row 0 of the texture is its top, so arrangement rows are flipped.
                int ox = x * TEXELS, oy = (h - 1 - y) * TEXELS;
                for (int ty = 0; ty < TEXELS; ty++) {
                    for (int tx = 0; tx < TEXELS; tx++) {
                        // Empty cells blend into the background; cells lacking stats get the fixed
                        // fill.
                        int under = entry >= 0 ? NO_TEXTURE : Theme.WELL;
                        Abgr.set(image, ox + tx, oy + ty, face == null ? under : over(face[ty * TEXELS + tx], Theme.WELL));
                    }
                }
            }
        }
        // Uploads the edited image to the GPU; without it the old pixels would still show.
        texture.method_4524();
        painted = true;
        paintedOver = Theme.WELL;
    }

    /**
     * Composites a texel over the background on the CPU, so the baked texture
     * stays opaque.
     */
    private static int over(int argb, int background) {
        int a = ARGB.alpha(argb);
        // Fully opaque texels pass through; otherwise a blend weighted by alpha, so a = 128 gives
        // about half texel, half background.
        return a == 255 ? argb : ARGB.srgbLerp(a / 255f, background, ARGB.opaque(argb));
    }

    // ---- orbit ----

    boolean clicked(MouseButtonEvent e) {
        // Only a left press inside the view in 3D mode starts an orbit, and only then is the click
        // reported as consumed.
        orbiting = threeD && e.button() == 0 && view.contains(e.x(), e.y());
        return orbiting;
    }

    boolean dragged(double dx, double dy) {
        if (!orbiting) return false;
        yaw += (float) dx;
        // Yaw turns freely, while pitch stays within ±80 degrees.
        pitch = Math.clamp(pitch + (float) dy, -80f, 80f);
        return true;
    }

    boolean released() {
        // Reports whether this release ended an orbit, so only that release is consumed.
        boolean was = orbiting;
        orbiting = false;
        return was;
    }

    /** Releases the preview texture from the texture manager. */
    @Override
    public void close() {
        // Returning when no texture exists lets close() run more than once, and paint() calls it
        // before replacing the texture.
        if (texture == null) return;
        class_310.method_1551().method_1531().method_4615(textureId);
        texture = null;
        painted = false;
    }
}
