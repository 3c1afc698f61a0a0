/*
 * Drives the Gradient tab's widgets in one game run with Litematica: editing colour stops, ramp
 * options, the solved step cells, swapping and pinning, copy, export and place, saving as a
 * palette, and the pinned view. The ordered tests share the tab and its static stop list, and each
 * leaves state the next expects, such as the two stops #1F2A44 and #E9D8A6 and ten steps. A change
 * starts a solve that lands later, so settle waits on the tab's solving flag before steps are
 * read. Positions come from the tab's bounds and its private grid method through reflection, and
 * screenshots are sampled at twice GUI coordinates.
 */
package dev.dorlafen.client.ui.tabs;

import static dev.dorlafen.client.ui.tabs.GradientUi.click;
import static dev.dorlafen.client.ui.tabs.GradientUi.find;
import static dev.dorlafen.client.ClientPlay.get;
import static dev.dorlafen.client.ui.tabs.GradientUi.steps;
import static dev.dorlafen.client.ui.tabs.GradientUi.tip;
import static dev.dorlafen.client.ui.tabs.GradientUi.until;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dorlafen.client.ClientPlay;
import dev.dorlafen.client.Keys;
import dev.dorlafen.client.index.Entry;
import dev.dorlafen.client.index.Kind;
import dev.dorlafen.client.ui.Bounds;
import dev.dorlafen.client.ui.ChromaScreen;
import dev.dorlafen.client.ui.Theme;
import dev.dorlafen.core.color.Color;

import java.awt.image.BufferedImage;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.minecraft.class_339;
import net.minecraft.class_3675;
import net.minecraft.class_342;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;
import standin.Launcher;

/**
 * The Gradient tab (jobs G-1..G-9), driven by clicks on its widgets in one game run with Litematica.
 * G-5 (the Hotbar dialog) is covered with J4 in {@code dev.dorlafen.client.action.HotbarFillTest}.
 */
@TestMethodOrder(OrderAnnotation.class)
class GradientTabTest {
    @TempDir static Path game;
    static GradientTab tab;

    @BeforeAll
    static void start() throws Exception {
        tab = GradientUi.start(game, "litematica");
    }

    static List<Object> stops() {
        // STOPS is read from the class, not the tab instance; its items are Colors or block
        // Entries.
        return get(GradientTab.class, "STOPS");
    }

    static String hex(Object stop) {
        // Colours read as their hex and block stops as their id, so stop lists compare as strings.
        return stop instanceof Color c ? c.hex() : ((Entry) stop).id();
    }

    static List<String> stopNames() {
        return stops().stream().map(GradientTabTest::hex).toList();
    }

    static String note() {
        // null when the tab shows no note.
        return tab.note() == null ? null : tab.note().getString();
    }

    /** Waits until the solve the last change started has landed. */
    static void settle() {
        until(() -> !ClientPlay.<Boolean>get(tab, "solving"));
    }

    static Object step(int i) {
        return steps().get(i);
    }

    static Entry entry(int i) {
        return get(step(i), "entry");
    }

    static void clickChip(int i, int button) {
        Bounds a = get(tab, "stopsArea");
        // Chips are 19 px apart with centres 9 px in and 8 px down, e.g. chip 1 at x + 28; button
        // 1 is the right button.
        Launcher.run("click " + (a.x() + i * 19 + 9) + " " + (a.y() + 8) + " " + button);
    }

    /** The middle of step cell i, and the top-right corner of it (the undo glyph). */
    static int[] cell(int i) throws ReflectiveOperationException {
        return cell(get(tab, "stripArea"), i);
    }

    static int[] cell(Bounds area, int i) throws ReflectiveOperationException {
        // The private grid method lays out the step cells for the given area and step count.
        Method grid = GradientTab.class.getDeclaredMethod("grid", Bounds.class, int.class);
        grid.setAccessible(true);
        Object g = grid.invoke(tab, area, steps().size());
        int per = get(g, "perRow"), w = get(g, "cellW");
        // Cells fill rows of perRow, each cellW wide and 37 px tall; e.g. with perRow 5, cell 7
        // sits in column 2 of row 1, 37 px down.
        int x = (int) get(g, "x") + (i % per) * w, y = (int) get(g, "y") + (i / per) * 37;
        // Returns the centre (x + w/2, y + 18) and the undo glyph point (x + w - 3, y + 3).
        return new int[] {x + w / 2, y + 18, x + w - 3, y + 3};
    }

    static void typeHex(String text) {
        // The first text field among the tab's widgets is the hex box.
        click(tab.widgets.method_25396().stream().filter(w -> w instanceof class_342).findFirst().orElseThrow(), 0);
        // Seven backspaces clear a #RRGGBB value.
        for (int i = 0; i < 7; i++) Launcher.run("press backspace");
        Launcher.run("type " + text);
    }

    @Test
    @Order(1)
    void g1EditStops() {
        // The tab starts with these two stops.
        assertEquals(List.of("#1F2A44", "#E9D8A6"), stopNames());
        // Bricks in hand give In hand a block stop to add.
        Launcher.run("hold 0 minecraft:bricks");
        typeHex("#8A5A3C");
        click("Add");
        // Inserted after the selected first stop, and selected.
        assertEquals(List.of("#1F2A44", "#8A5A3C", "#E9D8A6"), stopNames());
        // In hand inserts the held block's id after the newly selected #8A5A3C.
        click("In hand");
        assertEquals(List.of("#1F2A44", "#8A5A3C", "minecraft:bricks", "#E9D8A6"), stopNames());
        // Remove drops the selected stop, the bricks.
        click(find("Remove the selected stop"), 0);
        assertEquals(List.of("#1F2A44", "#8A5A3C", "#E9D8A6"), stopNames());
        // A right-click on chip 1 removes it while more than two stops remain.
        clickChip(1, 1);
        assertEquals(List.of("#1F2A44", "#E9D8A6"), stopNames());
        click("In hand");
        Bounds a = get(tab, "stopsArea");
        // Drag the first chip past the last one.
        Launcher.run("drag " + (a.x() + 9) + " " + (a.y() + 8) + " " + (a.x() + 3 * 19 + 2) + " " + (a.y() + 8));
        assertEquals(List.of("#E9D8A6", "minecraft:bricks", "#1F2A44"), stopNames());
        settle();
        // The ramp is solved again from the new stops each time.
        assertEquals("#E9D8A6", ((Color) get(step(0), "ideal")).hex());
        // Reverse flips the whole stop order.
        click("Reverse");
        assertEquals(List.of("#1F2A44", "minecraft:bricks", "#E9D8A6"), stopNames());
        settle();
        assertEquals("#1F2A44", ((Color) get(step(0), "ideal")).hex());
        // Removing chip 1, the bricks, leaves the two starting stops for the next test.
        clickChip(1, 1);
        settle();
    }

    @Test
    @Order(2)
    void g1StopRules() {
        // An unparsable hex adds nothing and sets a note instead.
        typeHex("zz");
        click("Add");
        assertEquals("Not a hex colour", note());
        assertEquals(2, stops().size());
        // Two stops are the least: the remove button is off and a right-click only selects.
        class_339 remove = find("Remove the selected stop");
        assertFalse(remove.field_22763);
        assertEquals("A gradient needs at least two stops", tip(remove));
        // A right-click with two stops only selects the chip.
        clickChip(0, 1);
        assertEquals(2, stops().size());
        typeHex("#336699");
        // Seven Adds from two stops would make nine; the list stops at eight, so the last click is
        // refused and Add turns off.
        for (int i = 0; i < 7; i++) click("Add");
        assertEquals(8, stops().size());
        assertFalse(find("Add").field_22763);
        assertEquals("At most 8 stops", tip(find("Add")));
        while (stops().size() > 2) clickChip(1, 1);
        assertEquals(List.of("#1F2A44", "#E9D8A6"), stopNames());
        settle();
    }

    @Test
    @Order(3)
    void g2RampOptions() {
        // Increase takes the step count to 10.
        click("Increase");
        settle();
        assertEquals(10, steps().size());
        // Snapshot of the ideal hexes before easing.
        List<Object> before = List.copyOf(steps().stream().map(s -> ((Color) get(s, "ideal")).hex()).toList());
        click("Smooth");
        settle();
        // find throws when no widget reads Ease in, so this checks the label after clicking
        // Smooth.
        find("Ease in");
        List<Object> eased = List.copyOf(steps().stream().map(s -> ((Color) get(s, "ideal")).hex()).toList());
        // Easing keeps the ends and moves the middle: step 0 is unchanged while step 3 differs.
        assertEquals(before.getFirst(), eased.getFirst());
        assertNotEquals(before.get(3), eased.get(3));
        // The hue direction switch to Long way changes step 5's ideal colour.
        click("Short way");
        find("Long way");
        settle();
        assertNotEquals(eased.get(5), ((Color) get(step(5), "ideal")).hex());
        // Spread is a static flag on the class.
        click("Spread: OFF");
        assertTrue(ClientPlay.<Boolean>get(GradientTab.class, "spread"));
        settle();
        // A kind filter that leaves fewer blocks than steps: the strip says why, the actions are off.
        class_339 kind = find("All kinds");
        while (MatchState.filters().kind != Kind.SLAB) click(kind, 0);
        settle();
        String problem = ClientPlay.<net.minecraft.class_2561>get(tab, "problem").getString();
        // The problem reads like "Only N ... 10 steps need as many".
        assertTrue(problem.startsWith("Only ") && problem.endsWith("10 steps need as many"), problem);
        assertFalse(find("Copy").field_22763);
        // Copy is off and its tooltip repeats the problem.
        assertEquals(problem, tip(find("Copy")));
        while (MatchState.filters().kind != null) click(kind, 0);
        settle();
        // Clearing the kind filter brings all 10 steps back.
        assertEquals(10, steps().size());
        click("More filters");
        assertTrue(ClientPlay.<Boolean>get(tab, "filtersOpen"));
        assertFalse(ClientPlay.<dev.dorlafen.client.ui.Widgets>get(tab, "filterWidgets").method_25396().isEmpty());
        // Escape closes the extra filters panel.
        Launcher.run("press escape");
        assertFalse(ClientPlay.<Boolean>get(tab, "filtersOpen"));
    }

    @Test
    @Order(4)
    void g3SolveCellsAndBadge() throws Exception {
        List<?> steps = steps();
        assertEquals(10, steps.size());
        assertEquals("#1F2A44", ((Color) get(steps.getFirst(), "ideal")).hex());
        assertEquals("#E9D8A6", ((Color) get(steps.getLast(), "ideal")).hex());
        // Ten distinct ids: no block fills two steps.
        assertEquals(10, steps.stream().map(s -> ((Entry) get(s, "entry")).id()).distinct().count(), "no block twice");
        double mean = get(tab, "meanDeltaE");
        double sum = steps.stream().mapToDouble(s -> get(s, "deltaE")).sum();
        // meanDeltaE is the plain average of the steps' deltaE over ten steps.
        assertEquals(sum / 10, mean, 1e-9);
        // The badge swatch wears the verdict's colour.
        int badgeY = get(tab, "badgeY");
        Bounds strip = get(tab, "stripArea");
        BufferedImage shot = screenshot("badge.png");
        // Verdict: a mean up to 0.02 is GOOD, up to 0.06 FAIR, above that BAD; e.g. 0.05 gives
        // FAIR.
        int want = mean <= 0.02 ? Theme.GOOD : mean <= 0.06 ? Theme.FAIR : Theme.BAD;
        // The swatch pixel is 4 px right of the strip's left edge and 5 px below badgeY, doubled
        // for the screenshot.
        assertEquals(want & 0xFFFFFF, shot.getRGB((strip.x() + 4) * 2, (badgeY + 5) * 2) & 0xFFFFFF);
        // Each cell shows the wanted colour on top.
        int[] c = cell(0);
        // One pixel above the undo glyph's y falls in the cell's top band, which shows the ideal
        // colour.
        assertEquals(((Color) get(steps.getFirst(), "ideal")).rgb(), shot.getRGB(c[0] * 2, (c[3] - 1) * 2) & 0xFFFFFF);
    }

    @Test
    @Order(5)
    void g4SwapPinAndPutBack() throws Exception {
        int[] c = cell(4);
        // Clicking cell 4's centre opens the swap box for that step.
        Launcher.run("click " + c[0] + " " + c[1]);
        assertEquals(4, (int) get(tab, "swapStep"));
        List<?> options = get(tab, "swapOptions");
        // There is at least one option and at most 20.
        assertTrue(!options.isEmpty() && options.size() <= 20);
        Entry chosen = get(options.getFirst(), "entry");
        Entry was = entry(4);
        Bounds box = get(tab, "swapBox");
        // A point 30 px in and 10 px down in the swap box picks the first option.
        Launcher.run("click " + (box.x() + 30) + " " + (box.y() + 10));
        assertEquals("Swapped " + was.name().getString() + " for " + chosen.name().getString(), note());
        settle();
        assertEquals(chosen.id(), entry(4).id());
        // A swapped step is pinned, so the next solve keeps it.
        assertTrue(ClientPlay.<Boolean>get(step(4), "pinned"));
        // Right-click puts the solver's pick back.
        c = cell(4);
        Launcher.run("click " + c[0] + " " + c[1] + " 1");
        // The note counts steps from one: index 4 is Step 5.
        assertEquals("Step 5 unpinned", note());
        settle();
        assertFalse(ClientPlay.<Boolean>get(step(4), "pinned"));
        // Unpinning brings back the solver's block.
        assertEquals(was.id(), entry(4).id());
        // Pin again, then the undo glyph in the cell's corner puts it back too.
        Launcher.run("click " + c[0] + " " + c[1]);
        // swapBox is read again because the box is opened anew.
        box = get(tab, "swapBox");
        Launcher.run("click " + (box.x() + 30) + " " + (box.y() + 10));
        settle();
        assertTrue(ClientPlay.<Boolean>get(step(4), "pinned"));
        c = cell(4);
        // c[2], c[3] is the undo glyph in the cell's top-right corner.
        Launcher.run("click " + c[2] + " " + c[3]);
        settle();
        assertFalse(ClientPlay.<Boolean>get(step(4), "pinned"));
    }

    @Test
    @Order(6)
    void g6CopyIds() {
        click("Copy");
        // Clipboard writes are logged as lines starting with [clipboard]; the newest one is taken.
        List<String> clip = Host.lines().stream().filter(l -> l.startsWith("[clipboard] ")).toList();
        // substring(12) drops the 12-character prefix "[clipboard] "; ids are separated by
        // newlines.
        String[] ids = clip.getLast().substring(12).split("\n");
        assertEquals(steps().size(), ids.length);
        // Everything from the first '[' on is stripped, so each line compares on its bare id.
        for (int i = 0; i < ids.length; i++) assertEquals(entry(i).id(), ids[i].replaceFirst("\\[.*", ""));
        assertEquals("Copied 10 block ids", note());
    }

    @Test
    @Order(7)
    void g7ExportAndPlace() throws Exception {
        click("Export");
        // The first Export opens the dialog; the second click hits the dialog's own Export button.
        assertInstanceOf(PaletteDialogs.Export.class, GradientUi.dialog());
        click("Export");
        Dialog d = (Dialog) GradientUi.dialog();
        assertTrue(d.status.getString().startsWith("Exported"), d.status.getString());
        List<Path> files;
        try (Stream<Path> s = Files.walk(game)) {
            // Exactly one .litematic file must exist anywhere under the game folder.
            files = s.filter(p -> p.toString().endsWith(".litematic")).toList();
        }
        assertEquals(1, files.size());
        assertTrue(d.status.getString().contains(files.getFirst().getFileName().toString()));
        byte[] bytes = Files.readAllBytes(files.getFirst());
        // 0x1f is the first byte of the gzip magic number.
        assertEquals(0x1f, bytes[0] & 0xff, "gzip");
        click("Place");
        // Place logs a Litematica placement line.
        assertTrue(Host.lines().stream().anyMatch(l -> l.startsWith("[placement] added")), "placed in Litematica");
        assertTrue(d.status.getString().startsWith("Placed"), d.status.getString());
        // A vanilla structure can't be placed.
        click(".litematic");
        assertFalse(find("Place").field_22763);
        Launcher.run("press escape");
    }

    @Test
    @Order(8)
    void g8SaveAsPalette() throws Exception {
        click("Save");
        // The palette name is built from the first and last stop hexes.
        assertEquals("Saved as Gradient #1F2A44 to #E9D8A6", note());
        Path file;
        // Palettes are json files in config/dorlafen/palettes; the first one found is used.
        try (Stream<Path> s = Files.list(game.resolve("config/dorlafen/palettes"))) {
            file = s.filter(p -> p.toString().endsWith(".json")).findFirst().orElseThrow();
        }
        String json = Files.readString(file);
        assertTrue(json.contains("Gradient #1F2A44 to #E9D8A6"));
        // Every step id appears quoted in the json.
        for (int i = 0; i < steps().size(); i++) assertTrue(json.contains("\"" + entry(i).id() + "\""), entry(i).id());
    }

    @Test
    @Order(9)
    void g9PinnedView() throws Exception {
        // The pin key is bound to P before it is pressed; pinning closes the window, so current()
        // is null.
        Keys.PIN.bind(class_3675.class_307.field_1668, 'P');
        Launcher.run("key pin");
        assertNull(ChromaScreen.current());
        BufferedImage shot = screenshot("pinned.png");
        Method content = ChromaScreen.class.getDeclaredMethod("content");
        content.setAccessible(true);
        // The pinned view's content bounds come from the private content method, called on the
        // pinned instance.
        Bounds c = (Bounds) content.invoke(get(ChromaScreen.class, "pinned"));
        // The strip without controls, at the pin opacity (0.8) over the window's backing.
        for (int i : new int[] {0, steps().size() - 1}) {
            // The strip area is content inset 3 px on each side and 18 px shorter, passed to the
            // same grid as the tab.
            int[] at = cell(new Bounds(c.x() + 3, c.y() + 3, c.w() - 6, c.h() - 18), i);
            int rgb = ((Color) get(step(i), "ideal")).rgb(), under = shot.getRGB(at[0] * 2, (at[3] - 6) * 2), want = 0;
            // Expected blend per channel: 0.8 × ideal + 0.2 × the pixel 6 px above the glyph; e.g.
            // red 200 over 100 gives round(160 + 20) = 180.
            for (int s = 0; s < 24; s += 8) want |= (int) Math.round(0.8 * (rgb >> s & 255) + 0.2 * (under >> s & 255)) << s;
            // The pixel just above the glyph point must match the blend within 4 in every channel.
            assertTrue(near(shot.getRGB(at[0] * 2, (at[3] - 1) * 2), want), "step " + i + " drawn in the pinned strip");
        }
    }

    static boolean near(int a, int b) {
        int d = 0;
        // Largest difference over the blue, green and red channels.
        for (int s = 0; s < 24; s += 8) d = Math.max(d, Math.abs((a >> s & 255) - (b >> s & 255)));
        // A tolerance of 4 per channel absorbs rounding.
        return d <= 4;
    }

    static BufferedImage screenshot(String name) throws Exception {
        // The screenshot is saved in the game folder and read back.
        Launcher.run("screenshot " + game.resolve(name));
        return ImageIO.read(game.resolve(name).toFile());
    }
}
