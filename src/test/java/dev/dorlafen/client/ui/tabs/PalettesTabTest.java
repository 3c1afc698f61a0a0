/*
 * Drives the Palettes tab end to end through Launcher text commands (clicks at screen coordinates,
 * key presses, typing). It checks the results in the UI state, read by reflection through field,
 * and in the JSON files written under the game directory. All tests share one game launched once
 * in start and run in a fixed order, and later tests rely on state left by earlier ones. Ocean
 * selected in the first test is shared in the second, Lapis imported in the third is renamed and
 * then deleted as Deep Blue in the fourth, and Castle is reused by analysis and export. The
 * helpers find widgets by their translated label and click inside them, so a missing label fails
 * the lookup instead of clicking elsewhere.
 */
package dev.dorlafen.client.ui.tabs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dorlafen.client.ClientPlay;
import dev.dorlafen.client.PaletteStore;
import dev.dorlafen.client.action.Capture;
import dev.dorlafen.client.export.SchematicExporter;
import dev.dorlafen.client.ui.ChromaScreen;
import dev.dorlafen.client.ui.Handoff;
import dev.dorlafen.client.ui.Widgets;
import dev.dorlafen.core.color.Color;
import dev.dorlafen.core.palette.Analyzer;
import dev.dorlafen.core.palette.Palette;
import dev.dorlafen.core.palette.PaletteCodec;
import dev.dorlafen.core.palette.PaletteEntry;
import dev.dorlafen.core.palette.ShareString;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_339;
import net.minecraft.class_342;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;
import standin.Launcher;

/** The Palettes tab (P1–P11) and the palette files it reads and writes (E1–E5, E7), driven by clicks and typing. */
@TestMethodOrder(OrderAnnotation.class)
class PalettesTabTest {
    /**
     * Static, so JUnit injects it before the static start method and the whole class shares one
     * game directory.
     */
    @TempDir
    static Path game;
    /**
     * Own palettes are saved here as one JSON file each, named from the palette name in lower case
     * with hyphens, so Deep Blue is stored as deep-blue.json.
     */
    static Path dir;

    @BeforeAll
    static void start() throws Exception {
        // Start-up order matters: the game launches, waits, opens the screen by key and only then
        // switches to the Palettes tab, before any test runs.
        Launcher.start(Launcher.Options.parse("--game", game.toString()));
        Launcher.run("wait index");
        Launcher.run("key open");
        Launcher.run("click 225 78"); // the "Palettes" label of the tab row
        dir = game.resolve("config/dorlafen/palettes");
    }

    @Test
    @Order(1)
    void listsPresetsSearchesAndSelects() throws Exception {
        // ChromaScreen keeps the open tab's id as a string in its selected field.
        assertEquals("palettes", field(ChromaScreen.current(), "selected"), "the tab row opens the tab");
        // The fresh directory holds no own palettes yet, so only the ten presets are listed, in
        // this order.
        assertEquals(List.of("Medieval", "Gothic", "Rustic Wood", "Modern Clean", "Desert", "Nether", "End", "Ocean",
                "Cherry", "Industrial"), names());
        // The first child widget is the search field, and clicking it gives it focus for the
        // typing that follows; the lower-case "ocean" still finds Ocean.
        click(tab().widgets.method_25396().getFirst());
        Launcher.run("type ocean");
        assertEquals(List.of("Ocean"), names());
        row("Ocean");
        // Selection lives in the PaletteStore singleton, which later tests read instead of the
        // tab.
        assertEquals("Ocean", PaletteStore.get().selected().name);
        // A preset can't be renamed or deleted, but can be shared.
        assertFalse(find(tab().widgets, "palettes.dorlafen.tool.rename").field_22763);
        assertFalse(find(tab().widgets, "palettes.dorlafen.tool.delete").field_22763);
        assertTrue(find(tab().widgets, "palettes.dorlafen.tool.share").field_22763);
        click(tab().widgets.method_25396().getFirst());
        // Five backspaces remove exactly the five letters of "ocean", so the unfiltered list of
        // ten comes back.
        for (int i = 0; i < 5; i++) Launcher.run("press backspace");
        assertEquals(10, names().size());
    }

    @Test
    @Order(2)
    void sharesAndMakesWorldEditPattern() throws Exception {
        // Ocean is still selected from the first test.
        Palette ocean = PaletteStore.get().selected();
        click("palettes.dorlafen.tool.share");
        String share = clipboard();
        assertTrue(share.startsWith("chroma1:"), share);
        // Decoding the clipboard text gives back the same entries, so the share string
        // round-trips.
        assertEquals(ocean.entries, ShareString.decode(share).entries);

        click("palettes.dorlafen.worldedit.title");
        dialogClick("palettes.dorlafen.copy");
        String set = clipboard();
        // The copied command starts with //set and names the first entry's block without its
        // minecraft: namespace.
        assertTrue(set.startsWith("//set ") && set.contains(ocean.entries.getFirst().blockId().replace("minecraft:", "")), set);
        dialogClick("palettes.dorlafen.worldedit.send");
        // Sending runs the same text as a command, which Host records last with a "[command] "
        // prefix.
        assertEquals("[command] " + set, Host.lines().getLast());
        Launcher.run("press escape");
        assertNull(field(tab(), "dialog"), "Escape closes the dialog");
    }

    @Test
    @Order(3)
    void importsShareStringAndJsonFile() throws Exception {
        click("palettes.dorlafen.import");
        dialogClick("palettes.dorlafen.import");
        // Pressing Import with the field still empty only sets a status and keeps the dialog open.
        assertStatus("palettes.dorlafen.import.empty");
        // The field starts empty, so nothing is erased before typing a string with an unknown
        // version prefix.
        retype(0, "chroma9:stone");
        dialogClick("palettes.dorlafen.import");
        assertTrue(dialog().status.getString().contains("newer version"), dialog().status.getString());
        // Erasing 13 characters removes all of "chroma9:stone"; the new string sets a weight with
        // *3 and the name Castle after the slash.
        retype(13, "chroma1:stone*3,bricks,gold_block/Castle");
        dialogClick("palettes.dorlafen.import");
        assertNull(field(tab(), "dialog"));
        assertEquals("Castle", PaletteStore.get().selected().name);
        // The palette name Castle is saved as castle.json.
        Palette castle = PaletteCodec.fromJson(Files.readString(dir.resolve("castle.json")));
        assertEquals("minecraft:stone", castle.entries.getFirst().blockId());
        assertEquals(3, castle.entries.getFirst().weight());
        // Own palettes are listed before the presets, so Castle is now first.
        assertEquals("Castle", names().getFirst(), "own palettes come before the presets");

        Path missing = game.resolve("nothing.json");
        click("palettes.dorlafen.import");
        // The file does not exist yet, so the status names the missing path as its argument.
        retype(0, missing.toString());
        dialogClick("palettes.dorlafen.import");
        assertStatus("palettes.dorlafen.import.no_file", missing);
        Palette lapis = new Palette("Lapis");
        lapis.entries.add(new PaletteEntry("minecraft:lapis_block", "", 2));
        // The dialog stays open with the path still typed, so writing the file and pressing Import
        // again succeeds without retyping.
        Files.writeString(missing, PaletteCodec.toJson(lapis));
        dialogClick("palettes.dorlafen.import");
        assertEquals("Lapis", PaletteStore.get().selected().name);
        // The weight 2 survives the import and the save.
        assertEquals(2, PaletteCodec.fromJson(Files.readString(dir.resolve("lapis.json"))).entries.getFirst().weight());
    }

    @Test
    @Order(4)
    void renamesDuplicatesAndDeletes() throws Exception {
        row("Lapis");
        click("palettes.dorlafen.tool.rename");
        // The rename field starts with the current name; erasing its 5 characters leaves it empty.
        retype(5, "");
        dialogClick("palettes.dorlafen.tool.rename");
        assertStatus("palettes.dorlafen.name_needed");
        retype(0, "castle");
        dialogClick("palettes.dorlafen.tool.rename");
        // "castle" clashes with Castle even though the case differs, so a number is added.
        assertEquals("castle (2)", PaletteStore.get().selected().name, "a taken name is made free");
        click("palettes.dorlafen.tool.rename");
        // Ten characters are the length of "castle (2)".
        retype(10, "Deep Blue");
        dialogClick("palettes.dorlafen.tool.rename");
        // Renaming moves the file: only castle.json and the new deep-blue.json remain, and
        // lapis.json is gone.
        assertEquals(Set.of("castle.json", "deep-blue.json"), files());
        assertEquals("Deep Blue", PaletteCodec.fromJson(Files.readString(dir.resolve("deep-blue.json"))).name);

        click("palettes.dorlafen.tool.duplicate");
        // Erasing 13 characters clears the name the duplicate dialog suggests before typing a
        // clashing one.
        retype(13, "deep blue");
        dialogClick("palettes.dorlafen.tool.duplicate");
        assertEquals(3, files().size(), files().toString());
        assertEquals("deep blue (2)", PaletteStore.get().selected().name, "a taken name typed gets the first free number");

        row("Deep Blue");
        click("palettes.dorlafen.tool.delete");
        // Delete asks for confirmation in a dialog; only the second click removes the file.
        dialogClick("palettes.dorlafen.tool.delete");
        assertFalse(files().contains("deep-blue.json"), files().toString());
        assertEquals(2, files().size());
    }

    @Test
    @Order(5)
    void generatesFromHarmonyAndReadsAnImage() throws Exception {
        Set<String> before = files();
        click("palettes.dorlafen.generate.title");
        // The generate field starts with seven characters, the length of a #RRGGBB colour.
        retype(7, "#zz");
        dialogClick("palettes.dorlafen.generate.go");
        assertStatus("palettes.dorlafen.generate.bad_hex");
        // Three backspaces remove "#zz" before the valid colour is typed.
        retype(3, "#4a80ff");
        dialogClick("palettes.dorlafen.generate.go");
        // On failure the message shows the dialog's status, computed only when needed.
        assertNull(field(tab(), "dialog"), () -> String.valueOf(dialog().status));
        // Generating writes exactly one new palette file.
        assertEquals(before.size() + 1, files().size());
        assertFalse(PaletteStore.get().selected().entries.isEmpty());

        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        // Left half one colour, right half another, so the image has exactly two colours.
        for (int x = 0; x < 8; x++) for (int y = 0; y < 8; y++) image.setRGB(x, y, x < 4 ? 0xfaee4d : 0x4a80ff);
        Path png = game.resolve("sunset.png");
        ImageIO.write(image, "png", png.toFile());
        click("palettes.dorlafen.image.title");
        retype(0, game.resolve("nope.png").toString());
        dialogClick("palettes.dorlafen.import");
        assertStatus("palettes.dorlafen.image.unreadable", game.resolve("nope.png"));
        // Erasing the 8 characters of "nope.png" keeps the directory part of the typed path, so
        // only the file name changes.
        retype(8, "sunset.png");
        dialogClick("palettes.dorlafen.import");
        // The palette is named after the image file, so it is saved as sunset.json.
        Palette sunset = PaletteCodec.fromJson(Files.readString(dir.resolve("sunset.json")));
        Set<String> ids = sunset.entries.stream().map(e -> e.blockId()).collect(Collectors.toSet());
        // Each colour maps to a block, giving two distinct ids, one of them gold_block.
        assertTrue(ids.contains("minecraft:gold_block") && ids.size() == 2, ids.toString());
    }

    @Test
    @Order(6)
    void analysisHandsOffToExploreAndMatch() {
        row("Castle");
        click("palettes.dorlafen.tool.analyse");
        // The explore button switches tabs and passes the selected palette's entries through
        // Handoff.
        click(find(tab().widgets, "palettes.dorlafen.analyse.explore"));
        assertEquals("explore", field(ChromaScreen.current(), "selected"));
        assertEquals(PaletteStore.get().selected().entries, Handoff.exploreHighlight);

        // The same coordinates as in start bring the Palettes tab back, with the analysis panel
        // still open.
        Launcher.run("click 225 78");
        AnalysePanel panel = (AnalysePanel) field(tab(), "analyse");
        assertNotNull(panel, "the panel is still open on return");
        // The first item of the panel's list holds a button widget and the finding it acts on.
        List<?> fixes = (List<?>) field(panel, "fixes");
        assertFalse(fixes.isEmpty(), "a castle of stone, bricks and gold has findings with a fix");
        Object box = field(fixes.getFirst(), "button");
        Analyzer.Finding finding = (Analyzer.Finding) field(fixes.getFirst(), "finding");
        // Clicking 2 pixels inside the button's top-left corner hits it whatever its size.
        Launcher.run("click " + ((int) field(box, "x") + 2) + " " + ((int) field(box, "y") + 2));
        assertEquals("match", field(ChromaScreen.current(), "selected"));
        // Match receives the finding's suggested OKLCH target, compared after conversion to RGB.
        assertEquals(Color.ofOklch(finding.suggestedTarget()).rgb(), MatchState.colour().rgb(), "Match took the suggested colour");
        Launcher.run("click 225 78");
        click("palettes.dorlafen.tool.analyse");
        // Pressing the analyse tool again closes the open panel rather than opening a second one.
        assertNull(field(tab(), "analyse"), "the tool closes the open panel");
    }

    @Test
    @Order(7)
    void dioramaExportAndHotbar() throws Exception {
        row("Castle");
        click("palettes.dorlafen.tool.diorama");
        assertNotNull(field(tab(), "diorama"));
        click(find(tab().widgets, "palettes.dorlafen.tool.export"));
        assertTrue(dialog() instanceof PaletteDialogs.Export);
        // Each export adds one .litematic file, so the count grows by one.
        dialogClick("palettes.dorlafen.export.go");
        assertEquals(1, exported());
        Launcher.run("press escape");
        Launcher.run("press escape");
        assertNull(field(tab(), "diorama"), "Escape closes the dialog, then the panel");

        // Export also works from the tool row without the diorama panel, bringing the count to
        // two.
        click("palettes.dorlafen.tool.export");
        dialogClick("palettes.dorlafen.export.go");
        assertEquals(2, exported());
        Launcher.run("press escape");

        // The game mode is switched before Fill is pressed.
        Launcher.run("gamemode creative");
        click("palettes.dorlafen.hotbar.title");
        dialogClick("palettes.dorlafen.hotbar.fill");
        var inventory = class_310.method_1551().field_1724.method_31548();
        // Slot 0 holds minecraft:stone, the first entry of Castle.
        assertEquals("minecraft:stone", String.valueOf(net.minecraft.class_7923.field_41178.method_10221(inventory.method_5438(0).method_7909())));
        // Two escapes close the dialog and then the screen, so the HUD is visible for the
        // screenshot.
        Launcher.run("press escape");
        Launcher.run("press escape");
        // H1: the HUD shows the filled slots in a strip above the hotbar.
        Path shot = game.resolve("strip.png");
        Launcher.run("screenshot " + shot);
        assertNotEquals(0xff5a7fa8, ImageIO.read(shot.toFile()).getRGB(600, 570));
    }

    @Test
    @Order(8)
    void captureButtonArmsCapture() {
        // Earlier escapes closed the screen, so it is opened again, returning to the Palettes tab.
        Launcher.run("key open");
        assertFalse(Capture.armed());
        click("palettes.dorlafen.tool.capture");
        assertTrue(Capture.armed());
        assertNull(class_310.method_1551().field_1755, "the window makes way for the corners");
        // Checks every line Host has recorded so far for error lines.
        assertTrue(Host.lines().stream().noneMatch(l -> l.startsWith("[error]")), () -> String.join("\n", Host.lines()));
    }

    // ---- helpers ----------------------------------------------------------------------------------------

    private static PalettesTab tab() {
        // Looks the tab up by id on the screen that is open now, so it fails if no ChromaScreen is
        // open.
        return (PalettesTab) ChromaScreen.current().tab("palettes");
    }

    private static Dialog dialog() {
        // Null when no dialog is open, which the tests check after escape or success.
        return (Dialog) field(tab(), "dialog");
    }

    private static List<String> names() {
        // Reads the names from the tab's rows field, the visible list after filtering, in display
        // order.
        return ((List<?>) field(tab(), "rows")).stream().map(p -> ((Palette) p).name).toList();
    }

    /** Clicks the palette's row in the list. */
    private static void row(String name) {
        Widgets.ScrollList list = (Widgets.ScrollList) field(tab(), "list");
        // Rows are 12 pixels high, so the click lands 6 pixels into the row; an unknown name gives
        // index -1 and the check below fails.
        Launcher.run("click " + (list.area.x() + 10) + " " + (list.area.y() + 12 * names().indexOf(name) + 6));
        assertEquals(name, PaletteStore.get().selected().name);
    }

    private static class_339 find(Widgets widgets, String key) {
        // Matches the exact translated text of the key against each widget's message; if none
        // match, an AssertionError names the label.
        String label = class_2561.method_43471(key).getString();
        return widgets.method_25396().stream().filter(w -> w.method_25369().getString().equals(label)).findFirst()
                .orElseThrow(() -> new AssertionError("no widget " + label));
    }

    private static void click(class_339 w) {
        // Clicks at the horizontal middle, 5 pixels below the widget's top edge.
        Launcher.run("click " + (w.method_46426() + w.method_25368() / 2) + " " + (w.method_46427() + 5));
    }

    private static void click(String toolKey) {
        click(find(tab().widgets, toolKey));
    }

    private static void dialogClick(String key) {
        click(find(dialog().widgets, key));
    }

    /** Clicks the dialog's text field, erases characters at its end and types the text. */
    private static void retype(int erase, String text) {
        // Uses the dialog's first class_342 widget; End puts the cursor at the end so the
        // backspaces erase from there.
        click(dialog().widgets.method_25396().stream().filter(w -> w instanceof class_342).findFirst().orElseThrow());
        Launcher.run("press end");
        for (int i = 0; i < erase; i++) Launcher.run("press backspace");
        // An empty text skips the type command, leaving the field as erased.
        if (!text.isEmpty()) Launcher.run("type " + text);
    }

    private static void assertStatus(String key, Object... args) {
        // The expected status is the key formatted with the same arguments, compared as rendered
        // strings.
        assertEquals(class_2561.method_43469(key, args).getString(), dialog().status.getString());
    }

    private static String clipboard() {
        return class_310.method_1551().field_1774.method_1460();
    }

    private static Set<String> files() throws Exception {
        // Closes the directory stream after listing; only file names are returned, so sizes and
        // contents are checked elsewhere.
        try (Stream<Path> s = Files.list(dir)) {
            return s.map(p -> p.getFileName().toString()).collect(Collectors.toSet());
        }
    }

    private static long exported() throws Exception {
        try (Stream<Path> s = Files.list(SchematicExporter.directory())) {
            // Only .litematic files count, so other files in the export directory do not change
            // the result.
            return s.filter(p -> p.toString().endsWith(".litematic")).count();
        }
    }

    /** A private field of the object or of its superclasses. */
    static Object field(Object o, String name) {
        // Delegates to ClientPlay.get, which also reaches private fields.
        return ClientPlay.get(o, name);
    }
}
