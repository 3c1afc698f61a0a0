/*
 * Checks the Explore tab in one game run set up by GradientUi.start: the plot of dots with zoom,
 * pan, reset and the chroma filter, clicking a lone dot to hand it to Match, and a palette saved
 * from the Gradient tab ringing its blocks here. Dot positions come from the tab's private screenX
 * and screenY through reflection, and screenshots are sampled at twice those GUI coordinates.
 * Tests run in order and share the screen and tab from @BeforeAll; test 2 leaves Match selected,
 * so test 3 picks its tabs itself.
 */
package dev.dorlafen.client.ui.tabs;

import static dev.dorlafen.client.ui.tabs.GradientUi.click;
import static dev.dorlafen.client.ui.tabs.GradientUi.find;
import static dev.dorlafen.client.ClientPlay.get;
import static dev.dorlafen.client.ui.tabs.GradientUi.tip;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dorlafen.client.index.Entry;
import dev.dorlafen.client.ui.Bounds;
import dev.dorlafen.client.ui.ChromaScreen;
import dev.dorlafen.client.ui.Handoff;
import dev.dorlafen.client.ui.Widgets;

import java.awt.image.BufferedImage;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

/** The Explore tab (jobs X1–X3): the hue × lightness plot, sending a dot to Match, and the highlight from Palettes. */
@TestMethodOrder(OrderAnnotation.class)
class ExploreTabTest {
    @TempDir static Path game;
    static ChromaScreen screen;
    static ExploreTab tab;

    @BeforeAll
    static void start() throws Exception {
        GradientUi.start(game);
        screen = ChromaScreen.current();
        screen.select("explore");
        tab = (ExploreTab) screen.tab("explore");
        // One tick passes before the tests read the dots.
        Launcher.run("tick");
    }

    static List<?> dots() {
        return get(tab, "dots");
    }

    static Widgets controls() {
        return get(tab, "controls");
    }

    /** Where a dot is drawn, in GUI pixels. */
    static int[] at(Object dot) throws ReflectiveOperationException {
        Method x = ExploreTab.class.getDeclaredMethod("screenX", double.class);
        Method y = ExploreTab.class.getDeclaredMethod("screenY", double.class);
        x.setAccessible(true);
        y.setAccessible(true);
        // The dot's hue goes to screenX and its lightness to screenY; both are doubles.
        return new int[] {(int) x.invoke(tab, (double) get(dot, "hue")), (int) y.invoke(tab, (double) get(dot, "lightness"))};
    }

    static Set<String> ringed() {
        return dots().stream().filter(d -> get(d, "ringed")).map(d -> ((Entry) get(d, "entry")).id()).collect(Collectors.toSet());
    }

    @Test
    @Order(1)
    void x1PlotZoomPanAndChroma() throws Exception {
        List<?> dots = dots();
        assertTrue(dots.size() >= 10, "one dot per face that passes the filters");
        Launcher.run("screenshot " + game.resolve("plot.png"));
        BufferedImage shot = ImageIO.read(game.resolve("plot.png").toFile());
        Object last = dots.getLast();
        int[] p = at(last);
        // The screenshot is at twice GUI scale, so pixel (2x, 2y) is sampled with alpha masked
        // off.
        assertEquals((int) get(last, "rgb"), shot.getRGB(p[0] * 2, p[1] * 2) & 0xFFFFFF, "the dot is drawn in its face colour");

        Bounds plot = get(tab, "plot");
        // A point a quarter across and halfway down the plot, off centre so the zoom anchoring
        // shows.
        int cx = plot.x() + plot.w() / 4, cy = plot.y() + plot.h() / 2;
        Launcher.run("scroll " + cx + " " + cy + " 3");
        // Each scroll notch multiplies zoom by 1.25; three give 1.953125.
        assertEquals(Math.pow(1.25, 3), get(tab, "zoom"), 1e-9);
        // The hue under the cursor stays under it while zooming.
        double fx = (cx - plot.x()) / (double) (plot.w() - 1) - 0.5;
        assertEquals(0.5 + fx, (double) get(tab, "centreX") + fx / Math.pow(1.25, 3), 1e-9);
        double before = get(tab, "centreX");
        Launcher.run("drag " + cx + " " + cy + " " + (cx + 60) + " " + cy);
        // Dragging 60 px right lowers centreX.
        assertTrue((double) get(tab, "centreX") < before, "dragging right pans left");
        click(find(controls(), "Reset view"), 0);
        assertEquals(1.0, get(tab, "zoom"));
        assertEquals(0.5, get(tab, "centreX"));

        // Chroma min 0.04 drops the grey faces (stone).
        assertTrue(dots.stream().anyMatch(d -> ((Entry) get(d, "entry")).id().equals("minecraft:stone")));
        // After two Increase clicks chromaMin must read 0.04.
        click(find(controls(), "Increase"), 0);
        click(find(controls(), "Increase"), 0);
        assertEquals(0.04, MatchState.filters().chromaMin, 1e-9);
        // The tab rebuilds its dots on the tick; the earlier list in dots keeps the old count for
        // comparison.
        Launcher.run("tick");
        assertTrue(dots().size() < dots.size());
        assertTrue(dots().stream().noneMatch(d -> ((Entry) get(d, "entry")).id().equals("minecraft:stone")));
        click(find(controls(), "Decrease"), 0);
        click(find(controls(), "Decrease"), 0);
        Launcher.run("tick");
        // Two Decrease clicks restore the original count.
        assertEquals(dots.size(), dots().size());
    }

    @Test
    @Order(2)
    void x2ClickDotSendsItToMatch() throws Exception {
        List<?> dots = dots();
        Object dot = null;
        int[] p = null;
        // A dot with no other dot near it, so the click can only mean it.
        for (Object d : dots) {
            int[] q = at(d);
            // A dot qualifies when every other dot is more than 12 px away by |dx| + |dy|.
            if (dots.stream().filter(o -> o != d).allMatch(o -> {
                try {
                    int[] r = at(o);
                    return Math.abs(r[0] - q[0]) + Math.abs(r[1] - q[1]) > 12;
                } catch (ReflectiveOperationException e) {
                    // The checked reflection exception is rethrown unchecked so the lambda
                    // compiles.
                    throw new IllegalStateException(e);
                }
            })) {
                dot = d;
                p = q;
                break;
            }
        }
        assertTrue(dot != null, "a lone dot");
        // Clicking it switches the screen to Match with that entry and face.
        Launcher.run("click " + p[0] + " " + p[1]);
        assertEquals("match", get(screen, "selected"));
        assertEquals(((Entry) get(dot, "entry")).id(), MatchState.entry().id());
        assertEquals(get(dot, "face"), MatchState.entryFace());
    }

    @Test
    @Order(3)
    void x3HighlightFromPalettesAndClear() {
        screen.select("gradient");
        // Saves the gradient as a palette; saved holds its step ids for the ring check.
        click("Save");
        List<String> saved = GradientUi.steps().stream().map(s -> ((Entry) get(s, "entry")).id()).toList();
        screen.select("palettes");
        PalettesTab palettes = (PalettesTab) screen.tab("palettes");
        // Analyse, then Show in Explore, hands the palette over and switches to the Explore tab.
        click(find(palettes.widgets, "Analyse"), 0);
        click(find(palettes.widgets, "Show in Explore"), 0);
        assertEquals("explore", get(screen, "selected"));
        Launcher.run("tick");
        // Compared as sets, so order and repeats don't matter.
        assertEquals(Set.copyOf(saved), ringed());
        clearOn(true);
        click(find(controls(), "Clear rings"), 0);
        // Clearing also empties the handoff field.
        assertNull(Handoff.exploreHighlight);
        Launcher.run("tick");
        assertTrue(ringed().isEmpty());
        clearOn(false);
        assertEquals("No blocks are ringed", tip(find(controls(), "Clear rings")));
    }

    static void clearOn(boolean on) {
        // Compares the Clear rings button's flag with the expected state.
        assertEquals(on, find(controls(), "Clear rings").field_22763);
    }
}
