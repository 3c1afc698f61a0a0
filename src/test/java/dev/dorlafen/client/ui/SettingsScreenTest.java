/*
 * Walks the mod's settings screen in one game run with the modmenu mod loaded. The cog at (630,
 * 10) opens it from the window, and the tests then cover search, toggles, reset, the custom colour
 * dialog, index refresh, the key binds screen and finally the Mod Menu entry. Tests rely on order:
 * showDeltaE is turned off in test 1 and restored by the reset in test 2, the colour set in test 3
 * is checked in the file rewritten in test 6, and test 5 closes every screen. Helpers find widgets
 * by translated label and click at a widget's horizontal middle, 5 px below its top; state is read
 * by reflection through field.
 */
package dev.dorlafen.client.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.dorlafen.client.ClientPlay;
import dev.dorlafen.client.ModSettings;
import dev.dorlafen.client.index.BlockIndex;
import dev.dorlafen.client.ui.tabs.MatchState;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_339;
import net.minecraft.class_437;
import net.minecraft.class_459;
import net.minecraft.class_6599;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;
import standin.Launcher;

/** The settings screen (S1–S7), opened through the window's cog and through Mod Menu (N2). */
@TestMethodOrder(OrderAnnotation.class)
class SettingsScreenTest {
    @TempDir
    static Path game;

    @BeforeAll
    static void start() throws Exception {
        Launcher.start(Launcher.Options.parse("--game", game.toString(), "--mods", "modmenu"));
        Launcher.run("wait index");
        // Opens the window so the first test's click lands on its cog.
        Launcher.run("key open");
    }

    @Test
    @Order(1)
    void cogOpensSettingsSearchFiltersAndCloseSaves() throws Exception {
        ChromaScreen window = ChromaScreen.current();
        // Screen point of the cog that opens the settings screen.
        Launcher.run("click 630 10");
        SettingsScreen s = assertInstanceOf(SettingsScreen.class, screen());
        click(find(s.method_25396(), "settings.dorlafen.search"));
        Launcher.run("type zzqq");
        // noRows turns true when the search matches no setting row.
        assertTrue((boolean) field(s, "noRows"), "nothing matches");
        // Four backspaces erase the four typed letters.
        for (int i = 0; i < 4; i++) Launcher.run("press backspace");
        Launcher.run("type difference");
        assertFalse((boolean) field(s, "noRows"));
        assertTrue(labels().contains(tr("showDeltaE")), labels().toString());
        assertFalse(labels().contains(tr("resultCount")), "search hides what doesn't match");

        // showDeltaE starts on; the click turns it off in memory at once, before any save.
        click(control("showDeltaE"));
        assertFalse(ModSettings.showDeltaE);
        Launcher.run("press escape");
        assertTrue(labels().contains(tr("resultCount")), "the first Escape clears the search");
        Launcher.run("press escape");
        assertEquals(window, screen(), "the second goes back to the window");
        // The file under config/dorlafen is read back to show that closing wrote the change.
        assertFalse(settings().get("showDeltaE").getAsBoolean(), "closing saves");
    }

    @Test
    @Order(2)
    void resetAllAsksFirst() {
        Launcher.run("click 630 10");
        click(find(screen().method_25396(), "settings.dorlafen.reset_all"));
        // The reset asks through a popup field on the screen; Cancel clears the popup and keeps
        // the values.
        Popup confirm = (Popup) field(screen(), "popup");
        click(find(confirm.widgets.method_25396(), "gui.cancel"));
        assertNull(field(screen(), "popup"));
        assertFalse(ModSettings.showDeltaE, "cancel keeps the settings");
        click(find(screen().method_25396(), "settings.dorlafen.reset_all"));
        // Confirming uses the popup's own reset button, found among its widgets rather than the
        // screen's.
        click(find(((Popup) field(screen(), "popup")).widgets.method_25396(), "settings.dorlafen.reset_all"));
        assertTrue(ModSettings.showDeltaE);
    }

    @Test
    @Order(3)
    void customColourNeedsCustomThemeAndTakesTypedHex() {
        search("theme");
        class_339 colour = control("customColour");
        // The flag read here is false while the theme isn't Custom.
        assertFalse(colour.field_22763, "off unless the theme is Custom");
        // Four clicks cycle the theme to CUSTOM from its state after the reset.
        for (int i = 0; i < 4; i++) click(control("theme"));
        assertEquals("CUSTOM", ModSettings.theme.name());
        Launcher.run("tick");
        click(control("customColour"));
        ColourDialog dialog = assertInstanceOf(ColourDialog.class, field(screen(), "popup"));
        class_339 hex = (class_339) field(dialog, "hex");
        click(hex);
        // End plus seven backspaces clears a seven-character value such as #RRGGBB.
        Launcher.run("press end");
        for (int i = 0; i < 7; i++) Launcher.run("press backspace");
        Launcher.run("type #ff8800");
        // The typed value is stored at once; the comparison ignores case.
        assertEquals("#ff8800", ModSettings.customColour.toLowerCase());
        click(find(dialog.widgets.method_25396(), "gui.done"));
        assertNull(field(screen(), "popup"));
    }

    @Test
    @Order(4)
    void refreshRebuildsTheIndex() {
        // version counts index builds; revision counts changes MatchState has followed.
        int version = BlockIndex.get().version();
        // follow() first brings revision up to date, so the later +1 comes from the refresh alone.
        MatchState.follow();
        int revision = MatchState.revision();
        search("cache folder");
        click(find(list(), "settings.dorlafen.refresh"));
        Launcher.run("wait index");
        // One refresh means exactly one new index version.
        assertEquals(version + 1, BlockIndex.get().version());
        // With no block picked, the new index still makes the shown results stale.
        MatchState.follow();
        assertEquals(revision + 1, MatchState.revision());
    }

    @Test
    @Order(5)
    void keysScreenOpensAtTheModsCategoryAndComesBack() {
        class_437 settings = screen();
        click(find(settings.method_25396(), "settings.dorlafen.keys"));
        class_6599 keys = assertInstanceOf(class_6599.class, screen());
        // The key list and its rows are read by reflection; rows hold category headers as well as
        // bindings.
        class_459 binds = (class_459) field(keys, "list");
        List<?> rows = (List<?>) field(binds, "rows");
        // scroll divided by 20 gives the first visible row, taking rows as 20 px; e.g. scroll
        // 100.0 gives row 5, which must be the mod's category.
        assertEquals("key.category.dorlafen.main", rows.get((int) (double) field(binds, "scroll") / 20));
        Launcher.run("press escape");
        // Escape returns to the same settings screen instance that opened the key screen.
        assertEquals(settings, screen());
        // Escape clears the search, then leaves the settings, then closes the window.
        Launcher.run("press escape");
        Launcher.run("press escape");
        Launcher.run("press escape");
        assertNull(screen());
    }

    @Test
    @Order(6)
    void modMenuOpensSettingsAndEscapeLeaves() throws Exception {
        // Deleting the file proves that the next close writes a fresh one.
        Files.delete(game.resolve("config/dorlafen/settings.json"));
        // Mod Menu's entry opens SettingsScreen directly.
        Launcher.run("modmenu");
        assertInstanceOf(SettingsScreen.class, screen());
        Launcher.run("press escape");
        assertNull(screen());
        // The colour from test 3 is still in memory and is written again.
        assertEquals("#ff8800", settings().get("customColour").getAsString().toLowerCase());
        assertTrue(Host.lines().stream().noneMatch(l -> l.startsWith("[error]")), () -> String.join("\n", Host.lines()));
    }

    // ---- helpers ----------------------------------------------------------------------------------------

    private static class_437 screen() {
        // The current screen, or null when none is open.
        return class_310.method_1551().field_1755;
    }

    private static List<class_339> list() {
        // The screen's list widget holds the setting rows that search filters.
        return ((Widgets) field(screen(), "list")).method_25396();
    }

    private static String tr(String name) {
        // Translated text for a settings key, matching how the rows label themselves.
        return class_2561.method_43471("settings.dorlafen." + name).getString();
    }

    private static List<String> labels() {
        return list().stream().map(w -> w.method_25369().getString()).toList();
    }

    /** Types into the cleared search box. */
    private static void search(String text) {
        click(find(screen().method_25396(), "settings.dorlafen.search"));
        Launcher.run("press end");
        for (int i = 0; i < 10; i++) Launcher.run("press backspace");
        Launcher.run("type " + text);
    }

    /** The (last) control on the setting's row; its label sits 4 px lower. */
    private static class_339 control(String name) {
        class_339 label = find(list(), "settings.dorlafen." + name);
        // reduce keeps the last widget in list order at that height; orElseThrow fails the test
        // when none is there.
        return list().stream().filter(w -> w.method_46427() == label.method_46427() - 4).reduce((a, b) -> b).orElseThrow();
    }

    private static class_339 find(List<?> widgets, String key) {
        String text = class_2561.method_43471(key).getString();
        // Matches the exact translated text and takes the first hit; the AssertionError names the
        // missing text.
        return widgets.stream().filter(w -> w instanceof class_339 c && c.method_25369().getString().equals(text))
                .map(w -> (class_339) w).findFirst().orElseThrow(() -> new AssertionError("no widget " + text));
    }

    private static void click(class_339 w) {
        // The click point is the widget's horizontal middle and 5 px below its top edge.
        Launcher.run("click " + (w.method_46426() + w.method_25368() / 2) + " " + (w.method_46427() + 5));
    }

    private static JsonObject settings() throws Exception {
        return JsonParser.parseString(Files.readString(game.resolve("config/dorlafen/settings.json"))).getAsJsonObject();
    }

    private static Object field(Object o, String name) {
        // Reads a named field by reflection through ClientPlay.get.
        return ClientPlay.get(o, name);
    }
}
