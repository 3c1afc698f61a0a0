/*
 * Starts one game with JEI loaded, then runs the Match tab tests in a fixed order against that
 * single session, so the colour, entry, recent list, settings, results and files each test leaves
 * behind are the next test's starting point. Each test acts through typed launcher lines or
 * MatchDriver clicks at widget positions, then reads back MatchState, the tab's fields and the
 * status line. Most actions that start a search are followed by settle(), which waits for the
 * search worker and ticks so the new rows are in place before any assertion.
 */
package dev.dorlafen.client.ui.tabs;

import static dev.dorlafen.client.ui.tabs.MatchDriver.click;
import static dev.dorlafen.client.ui.tabs.MatchDriver.clickRow;
import static dev.dorlafen.client.ui.tabs.MatchDriver.entries;
import static dev.dorlafen.client.ui.tabs.MatchDriver.get;
import static dev.dorlafen.client.ui.tabs.MatchDriver.settle;
import static dev.dorlafen.client.ui.tabs.MatchDriver.status;
import static dev.dorlafen.client.ui.tabs.MatchDriver.widget;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dorlafen.client.BiomeMode;
import dev.dorlafen.client.ClientPlay;
import dev.dorlafen.client.FaceChoice;
import dev.dorlafen.client.ModSettings;
import dev.dorlafen.client.index.Entry;
import dev.dorlafen.client.index.Kind;
import dev.dorlafen.client.ui.Bounds;
import dev.dorlafen.client.ui.ChromaScreen;
import dev.dorlafen.core.color.Face;
import dev.dorlafen.core.color.Metric;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_339;
import net.minecraft.class_9282;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

/** The Match tab's jobs M1–M18 and the JEI look-up (N3), driven by typed lines in one run with JEI loaded. */
@TestMethodOrder(OrderAnnotation.class)
class MatchTabTest {
    @TempDir
    static Path game;

    /**
     * The block id is sent before the index is ready, so the tab must hold the request until
     * indexing ends; settle() then lets that first search finish before test 1 inspects its rows.
     */
    @BeforeAll
    static void start() throws Exception {
        Launcher.start(Launcher.Options.parse("--game", game.toString(), "--mods", "jei"));
        // Given while the index still builds: the block id waits for it (M17).
        Launcher.run("/chroma minecraft:bricks");
        Launcher.run("wait index");
        settle();
    }

    /**
     * Tests read the slot index method_7376 returns before a give, then check the stack in that
     * same slot afterwards.
     */
    private static class_1661 inventory() {
        return class_310.method_1551().field_1724.method_31548();
    }

    /**
     * Packed RGB of the shared Match colour, compared with literals such as 0x3366cc.
     */
    private static int colour() {
        return MatchState.colour().rgb();
    }

    /**
     * Runs a line and settles, so the search the line starts has landed before assertions.
     */
    private static void command(String line) throws Exception {
        Launcher.run(line);
        settle();
    }

    @Test
    @Order(1)
    void handOffWaitsForIndexAndRefusesUnindexedBlock() throws Exception {
        assertEquals("minecraft:bricks", MatchState.entry().id());
        assertEquals("minecraft:bricks", entries().getFirst().id(), "the block matches itself first");
        // The refusal only sets the status, so one tick is enough and the bricks entry must
        // survive it.
        Launcher.run("/chroma minecraft:air");
        Launcher.run("tick");
        assertEquals("minecraft:air is not in the colour index", status());
        assertEquals("minecraft:bricks", MatchState.entry().id());
    }

    @Test
    @Order(2)
    void hexFieldAndPickerSetTheColour() throws Exception {
        class_339 hex = get("hexField");
        // Clicks 2 px inside the field's right edge to focus it; the key presses and typing then
        // replace its text.
        click(hex.method_46426() + hex.method_25368() - 2, hex.method_46427() + 8, 0);
        for (int i = 0; i < 8; i++) Launcher.run("press 259");
        Launcher.run("type #3366cc");
        Launcher.run("press 257");
        settle();
        assertEquals(0x3366cc, colour());
        assertNull(MatchState.entry());
        assertEquals(0x3366cc, MatchState.recent().getFirst(), "Enter remembers the colour");
        // Test 12 depends on water being the closest match for this colour.
        assertEquals("minecraft:water", entries().getFirst().id());
        // An unreadable entry keeps the last colour.
        click(hex.method_46426() + hex.method_25368() - 2, hex.method_46427() + 8, 0);
        Launcher.run("press 259");
        // An unreadable entry leaves the colour unchanged, so it is checked before Enter is
        // pressed.
        Launcher.run("type g");
        assertEquals(0x3366cc, colour());
        Launcher.run("press 257");

        Bounds square = ClientPlay.get(get("picker"), "square");
        // Clicks 3 px inside the square's top-left corner; the assertions expect a colour whose
        // red channel is above 200.
        click(square.x() + 3, square.y() + 3, 0);
        settle();
        assertNotEquals(0x3366cc, colour());
        assertTrue(((colour() >> 16) & 0xff) > 200, "near the square's white corner");
        // The recent list now starts with this pick, with 0x3366cc second, which test 3 relies on.
        assertEquals(colour(), MatchState.recent().getFirst(), "a settled pick is remembered");
    }

    @Test
    @Order(3)
    void recentColourRestores() throws Exception {
        Bounds recent = get("recent");
        // x + w/12 + 4 falls 4 px into the second twelfth of the strip (with w = 120, at x + 14),
        // which is where test 3 expects 0x3366cc, the second remembered colour.
        click(recent.x() + recent.w() / 12 + 4, recent.y() + 4, 0);
        assertEquals(0x3366cc, colour());
    }

    @Test
    @Order(4)
    void slotTakesHeldBlockAndRefusesOthers() throws Exception {
        Bounds slot = get("slot");
        // Slot 1 is filled before slot 0, so the wheel has a stone to step to after red wool.
        Launcher.run("hold 1 minecraft:stone");
        Launcher.run("hold 0 minecraft:red_wool");
        click(slot);
        assertEquals("minecraft:red_wool", MatchState.entry().id());
        Launcher.run("scroll " + (slot.x() + 4) + " " + (slot.y() + 4) + " -1");
        assertEquals("minecraft:stone", MatchState.entry().id(), "the wheel walks the hotbar");
        // The helmet replaces the stone in slot 1, the slot the wheel left selected, so the click
        // below meets a non-block; emptying that slot then gives the "Hold a block first" status,
        // and the entry stays stone throughout.
        Launcher.run("hold 1 minecraft:leather_helmet");
        click(slot);
        assertTrue(status().endsWith(" is not a block"), status());
        Launcher.run("hold 1");
        click(slot);
        assertEquals("Hold a block first", status());
        assertEquals("minecraft:stone", MatchState.entry().id());
    }

    @Test
    @Order(5)
    void screenPickerReadsTheFramebuffer() throws Exception {
        click("controls", "Pick screen");
        // Two ticks let frames render before the framebuffer is read at (20, 20).
        Launcher.run("tick 2");
        click(20, 20, 0);
        assertEquals(0x5a7fa8, colour(), "the background under the click");
        assertEquals(0x5a7fa8, MatchState.recent().getFirst());
        assertNotNull(ChromaScreen.current());
    }

    @Test
    @Order(6)
    void armedEyedropperReadsTheBlockLookedAt() throws Exception {
        // The gold block is placed so the second look can hit it; the first look, at a point with
        // nothing placed there, shows that the key stays armed.
        Launcher.run("set 0 64 3 minecraft:gold_block");
        click("controls", "Pick block");
        assertNull(ChromaScreen.current(), "the window closes while armed");
        Launcher.run("look 0 75 0");
        Launcher.run("key eyedropper");
        assertNull(ChromaScreen.current(), "nothing looked at: still armed, still closed");
        Launcher.run("look 0 64 3");
        // ClientPlay.run returns the printed lines, so the clipboard copy of the colour's hex can
        // be checked.
        String read = ClientPlay.run("key eyedropper");
        assertNotNull(ChromaScreen.current(), "the read reopens Match");
        assertEquals("minecraft:gold_block", MatchState.entry().id());
        assertTrue(read.lines().toList().contains("[clipboard] " + MatchState.colour().hex()), read);
    }

    @Test
    @Order(7)
    void searchOptionsChangeTheResults() throws Exception {
        command("/chroma #993333");
        // The first row's distance under the default metric, compared after the switch.
        double oklab = MatchDriver.distance(0);
        class_339 metric = widget("controls", "OKLab");
        // Four clicks on the metric button step it from OKLab to MAP_COLOR.
        for (int i = 0; i < 4; i++) click(metric.method_46426() + 5, metric.method_46427() + 8, 0);
        settle();
        assertEquals(Metric.MAP_COLOR, MatchState.metric());
        // The tab's record of the settings the rows were computed with; its scale is compared
        // again after the slider moves.
        Object shown = get("shown");
        assertEquals(Metric.MAP_COLOR, ClientPlay.get(shown, "metric"));
        assertNotEquals(oklab, MatchDriver.distance(0));

        class_339 face = widget("controls", "Side");
        // Cycles the face setting, at most eight clicks, until it is TOP; every row must then use
        // Face.UP.
        for (int i = 0; i < 8 && ModSettings.defaultFace != FaceChoice.TOP; i++) click(face.method_46426() + 5, face.method_46427() + 8, 0);
        settle();
        List<?> rows = get("rows");
        assertTrue(rows.stream().allMatch(r -> ClientPlay.get(r, "face") == Face.UP));

        Bounds distance = get("distance");
        // A click 2 px from the slider's right end sets the viewing distance to its maximum, 192.
        click(distance.right() - 2, distance.y() + 5, 0);
        settle();
        assertEquals(192, ModSettings.viewingDistance, "the slider's far end");
        Object scaled = get("shown");
        assertEquals(MatchState.scale(), ClientPlay.get(scaled, "scale"));
        assertNotEquals(ClientPlay.get(shown, "scale"), MatchState.scale());

        click("controls", "Full cube");
        settle();
        assertTrue(entries().stream().allMatch(Entry::fullCube));
        assertTrue(entries().stream().noneMatch(e -> e.id().equals("minecraft:oak_slab")));
        // Clicking Full cube again turns it off, so the kind filter is tested without it.
        click("controls", "Full cube");
        click("controls", "All kinds");
        settle();
        assertTrue(!entries().isEmpty() && entries().stream().allMatch(e -> e.kind() == Kind.FULL));
        // Back to the default filters and metric for the tests after.
        MatchState.resetFilters();
        ModSettings.metric = Metric.OKLAB.name();
        settle();
    }

    @Test
    @Order(8)
    void moreFiltersPanelFiltersAndResets() throws Exception {
        click("controls", "More filters");
        class_339 label = widget("panelWidgets", "Light");
        List<class_339> all = MatchDriver.<dev.dorlafen.client.ui.Widgets>get("panelWidgets").method_25396();
        // The control sits on the Light label's row: 4 px higher and to the right of the label.
        class_339 light = all.stream().filter(w -> w.method_46427() == label.method_46427() - 4 && w.method_46426() > label.method_46426())
                .findFirst().orElseThrow();
        click(light.method_46426() + 5, light.method_46427() + 8, 0);
        // Escape closes the panel but not the window, and only glowstone remains listed.
        Launcher.run("press 256");
        settle();
        assertNotNull(ChromaScreen.current(), "Escape closes the panel first");
        assertEquals(List.of("minecraft:glowstone"), entries().stream().map(Entry::id).toList());
        click("controls", "More filters");
        Bounds results = get("results");
        // Scrolls the panel down by 20 notches, presumably so its Reset button can be found and
        // clicked; Reset plus Escape must then list more than one entry again.
        Launcher.run("scroll " + (results.x() + 10) + " " + (results.y() + 50) + " -20");
        click("panelWidgets", "Reset");
        Launcher.run("press 256");
        settle();
        assertTrue(entries().size() > 1);
    }

    @Test
    @Order(9)
    void findAndChooseBiome() throws Exception {
        // Sets a colour, then the grass block; the expected biome is the one whose grass comes
        // closest to that colour.
        command("/chroma #3a3d1f");
        command("/chroma minecraft:grass_block");
        click("controls", "Find biome");
        Bounds results = get("results");
        // y + 13 + 9 is the middle of the first list row: below a 13 px header, half of an 18 px
        // row.
        click(results.x() + 40, results.y() + 13 + 9, 0);
        assertEquals(BiomeMode.CHOSEN, ModSettings.biomeMode);
        assertEquals("minecraft:swamp", ModSettings.biome, "swamp grass is the wanted colour");

        // The chosen-biome button now shows "swamp"; typing narrows the list so that a lower click
        // picks desert.
        click("controls", "swamp");
        Launcher.run("type des");
        click(results.x() + 40, results.y() + 13 + 18 + 5, 0);
        assertEquals("minecraft:desert", ModSettings.biome);
    }

    @Test
    @Order(10)
    void dyePanelGivesADyedItem() throws Exception {
        command("/chroma #3366cc");
        click("controls", "Dye");
        Bounds results = get("results");
        // The free slot is read before the click, so the given stack can be found there.
        int free = inventory().method_7376();
        click(results.x() + 40, results.y() + 13 + 9, 0);
        class_1799 given = inventory().method_5438(free);
        assertEquals("minecraft:leather_helmet", MatchDriver.slot(given));
        // The dye component must hold exactly the target colour.
        assertTrue(given.method_57380().method_58759().comp_2554().iterator().next().value().equals(new class_9282(0x3366cc, true)));
        assertTrue(status().startsWith("Gave "), status());
        Launcher.run("press 256");
    }

    @Test
    @Order(11)
    void resultsListAndGrid() throws Exception {
        List<Entry> listed = entries();
        assertEquals(ModSettings.resultCount, listed.size());
        // Each distance is no larger than the next, so the closest match comes first.
        for (int i = 1; i < listed.size(); i++) assertTrue(MatchDriver.distance(i - 1) <= MatchDriver.distance(i), "closest first");
        click("controls", "Grid");
        Bounds results = get("results");
        // x + 2 + 2·20 + 10 is the centre of the third 20 px cell after a 2 px margin, so hovering
        // there should show listed entry 2.
        Launcher.run("move " + (results.x() + 2 + 2 * 20 + 10) + " " + (results.y() + 10));
        Object hovered = get("hovered");
        assertEquals(listed.get(2), ClientPlay.get(hovered, "entry"), "the third cell shows the third match");
        // The second click switches back to the list for the row clicks that follow.
        click("controls", "Grid");
    }

    @Test
    @Order(12)
    void clickGivesTheBlock() throws Exception {
        command("/chroma minecraft:bricks");
        Entry first = entries().getFirst();
        int free = inventory().method_7376();
        // Row 0 clicked 60 px from the results' left edge, at its vertical centre.
        clickRow(0, 60, 0);
        assertEquals(first.id(), MatchDriver.slot(inventory().method_5438(free)));
        assertEquals("Gave " + first.name().getString(), status());
        command("/chroma #3366cc");
        assertEquals("minecraft:water", entries().getFirst().id());
        clickRow(0, 60, 0);
        // Water is the first row (see test 2) and has no item to give.
        assertEquals("Nothing to give", status(), "water has no item");
    }

    @Test
    @Order(13)
    void shiftClickCopiesTheId() throws Exception {
        command("/chroma minecraft:oak_slab");
        // Row of the slab itself, so the copied text is the entry's string form.
        int row = entries().stream().map(Entry::id).toList().indexOf("minecraft:oak_slab");
        Launcher.run("hold-key shift on");
        String copied = clickRow(row, 60, 0);
        Launcher.run("hold-key shift off");
        assertEquals("[clipboard] " + entries().get(row), copied);
        assertEquals("Copied " + entries().get(row), status());
    }

    @Test
    @Order(14)
    void plusAddsToThePalette() throws Exception {
        // dx = -11 clicks 11 px in from the right edge, on the rows' add button; results are still
        // those of the slab search.
        clickRow(0, -11, 0);
        clickRow(1, -11, 0);
        String json = Files.readString(game.resolve("config/dorlafen/palettes/palette.json"));
        assertTrue(json.contains(entries().get(0).id()) && json.contains(entries().get(1).id()), json);
        assertTrue(status().startsWith("Added "), status());
    }

    @Test
    @Order(15)
    void materialSetMakesAPalette() throws Exception {
        int row = entries().stream().map(Entry::id).toList().indexOf("minecraft:oak_planks");
        // A click 4 px from the left edge of the planks row lists its material set beneath it.
        clickRow(row, 4, 0);
        List<String> ids = entries().stream().map(Entry::id).toList();
        assertTrue(ids.subList(row + 1, ids.size()).containsAll(List.of("minecraft:oak_slab", "minecraft:oak_stairs")), ids.toString());
        List<?> rows = get("rows");
        int make = row + 1;
        while ((int) ClientPlay.get(rows.get(make), "type") != 2) make++;
        clickRow(make, 60, 0);
        assertTrue(status().startsWith("Made a palette of "), status());
        assertTrue(Files.readString(game.resolve("config/dorlafen/palettes/oak.json")).contains("minecraft:oak_stairs"));
    }

    @Test
    @Order(16)
    void rightClickSeedsTheGradient() throws Exception {
        Entry first = entries().getFirst();
        // Button 1 adds the row's entry to the Gradient tab's static stops and switches the layout
        // to that tab; Match is reselected for the tests after.
        clickRow(0, 60, 1);
        List<?> stops = ClientPlay.get(GradientTab.class, "STOPS");
        assertTrue(stops.contains(first));
        assertEquals(ChromaScreen.current().tab("gradient"), ClientPlay.get(ChromaScreen.current(), "laidOutTab"));
        ChromaScreen.current().select("match");
    }

    @Test
    @Order(17)
    void recipeKeyOverARowAsksJei() throws Exception {
        Bounds results = get("results");
        // Hovers row 0; the recipe key's printed line must name that row's id.
        Launcher.run("move " + (results.x() + 60) + " " + (results.y() + 9));
        assertEquals("[recipes] JEI: show recipes for " + entries().getFirst().id() + " (item stack, role output)", ClientPlay.run("key recipe"));
    }

    @Test
    @Order(18)
    void pinnedViewDrawsTargetOverTheWorld() throws Exception {
        command("/chroma #ff0000");
        Bounds swatch = get("swatch");
        // Pinning closes the window but keeps the target drawn over the world.
        Launcher.run("click 480 78"); // the pin button of the default window
        assertNull(ChromaScreen.current());
        assertTrue(ChromaScreen.isPinned());
        Path shot = game.resolve("pinned.png");
        Launcher.run("screenshot " + shot);
        BufferedImage image = ImageIO.read(shot.toFile());
        // Swatch centre in GUI units doubled, matching a screenshot at twice the GUI scale; the
        // pixel must be mostly red.
        int px = image.getRGB((swatch.x() + 8) * 2, (swatch.y() + 8) * 2);
        assertTrue((px >> 16 & 0xff) > 180 && (px >> 8 & 0xff) < 90 && (px & 0xff) < 90, Integer.toHexString(px));
        // Opening the window again unpins it.
        Launcher.run("key open");
        assertNotNull(ChromaScreen.current());
        assertTrue(!ChromaScreen.isPinned());
    }
}
