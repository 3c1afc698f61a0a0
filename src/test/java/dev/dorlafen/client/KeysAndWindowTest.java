/*
 * Starts one game with EMI loaded over a hand-written, partly invalid settings file. The tests
 * then check in order that settings load and are written back whole, that the tab row, close
 * button, Esc, cog, pin, fullscreen, drag and resize behave, and that rebound keys work. They
 * share the window and settings state through @Order, and each ends with the window closed. rebind
 * clicks through the Key Binds screen, reading its rows and scroll offset reflectively to hit the
 * right key box. shot turns screenshots into comparable strings.
 */
package dev.dorlafen.client;

import static dev.dorlafen.client.ClientPlay.get;
import static dev.dorlafen.client.ClientPlay.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dorlafen.client.ui.Bounds;
import dev.dorlafen.client.ui.ChromaScreen;
import dev.dorlafen.client.ui.SettingsScreen;
import dev.dorlafen.client.ui.tabs.MatchDriver;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_339;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import standin.Lang;

/** A3 settings, K1-K6 keys (rebound in the Key Binds screen), W1 window, W3 pinned overlay, W4 settings cog; EMI loaded. */
@TestMethodOrder(OrderAnnotation.class)
class KeysAndWindowTest {
    @TempDir
    static Path game;
    static Path settings;

    @BeforeAll
    static void start() throws Exception {
        settings = game.resolve("config/dorlafen/settings.json");
        // The folder is created and the file written before the game starts, so the game finds
        // this file when it loads.
        Files.createDirectories(settings.getParent());
        // An older file: the overflow switch as a boolean, one number out of range, one unknown word.
        Files.writeString(settings, "{\"startTab\": \"gradient\", \"pinOpacity\": 0.5, \"hotbarOverflow\": true,"
                + " \"resultCount\": 999, \"metric\": \"BOGUS\", \"fullscreen\": \"yes\"}");
        // Started only after the settings file exists, with EMI as the extra mod.
        ClientPlay.start(game, "emi");
        run("wait index");
    }

    private static ChromaScreen screen() {
        return ChromaScreen.current();
    }

    private static JsonObject saved() throws Exception {
        return JsonParser.parseString(Files.readString(settings)).getAsJsonObject();
    }

    /** From the window: settings → Keys…, a click on the binding's key box, the line that presses the new key, then back. */
    private static void rebind(class_304 key, String press) throws Exception {
        // Clicks the cog at 630,10, the same spot the cog test below uses to open settings.
        run("click 630 10");
        // The Keys… button is found among the current screen's children by its translated label,
        // not by its position.
        class_339 keys = class_310.method_1551().field_1755.method_25396().stream()
                .filter(class_339.class::isInstance).map(class_339.class::cast)
                .filter(w -> w.method_25369().getString().equals(Lang.translate("settings.dorlafen.keys"))).findFirst().orElseThrow();
        run("click " + (keys.method_46426() + 4) + " " + (keys.method_46427() + 4));
        // list is a private field of the Key Binds screen, holding its rows and its scroll offset.
        Object list = get(class_310.method_1551().field_1755, "list");
        int row = ((List<?>) get(list, "rows")).indexOf(key);
        // The row's y is the list top 32, plus 4, plus 20 per row, minus the scroll, plus 9 to
        // land mid-row; row 3 at scroll 0 gives y 105. The press line then sets the key, and the
        // two escapes leave Key Binds and settings.
        run("click 415 " + (32 + 4 + row * 20 - (int) (double) get(list, "scroll") + 9), press, "press escape", "press escape");
    }

    private static String shot(String name) throws Exception {
        Path file = game.resolve(name);
        run("screenshot " + file);
        // The bytes become a string, so two identical images compare equal with assertEquals.
        return Arrays.toString(Files.readAllBytes(file));
    }

    @Test
    @Order(1)
    void savedSettingsAreLoadedAndWrittenBackWhole() throws Exception {
        run("key open");
        // The tab named by startTab in the file is the first one shown.
        assertEquals("gradient", get(screen(), "selected"), "the start tab comes from the file");
        run("key open");
        assertNull(screen(), "the open key closes the window");
        JsonObject o = saved();
        // The old boolean hotbarOverflow true becomes hotbarOverflowMode ALWAYS, and the old key
        // is dropped. The out-of-range 999 falls back to 12, BOGUS to OKLAB, and "yes" to false.
        assertEquals("ALWAYS", o.get("hotbarOverflowMode").getAsString());
        assertFalse(o.has("hotbarOverflow"));
        assertEquals(0.5, o.get("pinOpacity").getAsDouble());
        assertEquals(12, o.get("resultCount").getAsInt());
        assertEquals("OKLAB", o.get("metric").getAsString());
        assertFalse(o.get("fullscreen").getAsBoolean());
        // The file must hold exactly one key per setting across all groups, no more and no fewer.
        assertEquals(ModSettings.GROUPS.values().stream().mapToInt(List::size).sum(), o.size());
    }

    @Test
    @Order(2)
    void tabRowSwitchesAndCloseButtonAndEscapeClose() throws Exception {
        run("key open");
        class_310 mc = class_310.method_1551();
        Bounds frame = (Bounds) ClientPlay.call(screen(), "frame");
        // tabRects is static and is computed from the frame and mc.field_1772. The click lands 4,8
        // inside the explore tab.
        List<?> rects = (List<?>) ClientPlay.call(ChromaScreen.class, "tabRects", frame, mc.field_1772);
        Bounds explore = (Bounds) rects.get(ChromaScreen.tabIds().indexOf("explore"));
        run("click " + (explore.x() + 4) + " " + (explore.y() + 8));
        assertEquals("explore", get(screen(), "selected"));
        // The close button's bounds come from the static button helper, and a click 8,8 into them
        // closes the window.
        Bounds close = (Bounds) ClientPlay.call(ChromaScreen.class, "button", frame, 640, 0);
        run("click " + (close.x() + 8) + " " + (close.y() + 8));
        assertNull(screen(), "the close button closes");
        run("key open");
        assertEquals("explore", get(screen(), "selected"), "reopening lands on the last tab");
        run("press escape");
        assertNull(screen(), "Esc closes");
    }

    @Test
    @Order(3)
    void settingsCogOpensSettingsThatReturnToTheWindow() throws Exception {
        run("key open");
        // The cog opens SettingsScreen, which also prints its title line.
        String out = run("click 630 10");
        assertInstanceOf(SettingsScreen.class, class_310.method_1551().field_1755);
        assertTrue(out.contains("[screen] Chroma Studio settings"), out);
        run("press escape");
        assertNotNull(screen(), "leaving the settings returns to the window");
        run("press escape");
    }

    @Test
    @Order(4)
    void pinKeyTogglesTheOverlayTheHudDraws() throws Exception {
        // Three screenshots are taken: with no window, pinned and unpinned. Unpinning must restore
        // the exact plain image.
        String plain = shot("plain.png");
        run("key pin");
        assertTrue(ChromaScreen.isPinned(), "the pin key pins a window outside any screen");
        assertNull(screen());
        assertNotEquals(plain, shot("pinned.png"), "the HUD draws the pinned window");
        run("key pin");
        assertFalse(ChromaScreen.isPinned());
        assertEquals(plain, shot("unpinned.png"));

        run("key open");
        // P is bound to pin through Key Binds, and pressing it inside the open window closes the
        // window and pins it.
        rebind(Keys.PIN, "press p");
        run("press p");
        assertNull(screen(), "the pin key inside the window pins it");
        assertTrue(ChromaScreen.isPinned());
        // Opening again takes over the pinned window, which is then no longer pinned.
        run("key open");
        assertNotNull(screen());
        assertFalse(ChromaScreen.isPinned(), "opening adopts the pinned window");
        run("press escape");
    }

    @Test
    @Order(5)
    void fullscreenKeyTogglesAndIsSaved() throws Exception {
        run("key open");
        // G is bound to fullscreen, and each press saves the switch at once; while on, the frame
        // is 0,0,640,360.
        rebind(Keys.FULLSCREEN, "press g");
        run("press g");
        assertTrue(saved().get("fullscreen").getAsBoolean());
        Bounds frame = (Bounds) ClientPlay.call(screen(), "frame");
        assertEquals(new Bounds(0, 0, 640, 360), frame);
        run("press g");
        assertFalse(saved().get("fullscreen").getAsBoolean());
        run("press escape");
    }

    @Test
    @Order(6)
    void titleDragMovesAndCornerDragResizesAndBothAreSaved() throws Exception {
        run("key open");
        Bounds before = (Bounds) ClientPlay.call(screen(), "frame");
        // The title bar is grabbed 60 pixels left of the right edge and 5 below the top, then
        // dragged by -30,+20; the frame must move by exactly that.
        int x = before.right() - 60;
        int y = before.y() + 5;
        run("drag " + x + " " + y + " " + (x - 30) + " " + (y + 20));
        Bounds moved = (Bounds) ClientPlay.call(screen(), "frame");
        assertEquals(new Bounds(before.x() - 30, before.y() + 20, before.w(), before.h()), moved);
        // Dragging the bottom-right corner pixel by +40,+10 grows the frame by the same amount and
        // keeps its origin.
        run("drag " + (moved.right() - 1) + " " + (moved.bottom() - 1) + " " + (moved.right() + 39) + " " + (moved.bottom() + 9));
        Bounds grown = (Bounds) ClientPlay.call(screen(), "frame");
        assertEquals(new Bounds(moved.x(), moved.y(), moved.w() + 40, moved.h() + 10), grown);
        // After closing, the saved windowX, windowY, windowW and windowH must match the last
        // frame.
        run("press escape");
        JsonObject o = saved();
        assertEquals(grown, new Bounds(o.get("windowX").getAsInt(), o.get("windowY").getAsInt(),
                o.get("windowW").getAsInt(), o.get("windowH").getAsInt()));
    }

    @Test
    @Order(7)
    void recipeKeyBoundToAMouseButtonAsksEmiForTheHoveredRow() throws Exception {
        run("key open");
        // The recipe key is rebound to mouse button 2 by clicking with that button at 320,200.
        rebind(Keys.RECIPE, "click 320 200 2");
        for (String block : List.of("minecraft:lapis_block", "minecraft:dirt")) {
            run("/chroma " + block);
            // Each /chroma target shows Match on that block, and the results box is then read from
            // the match tab.
            MatchDriver.settle();
            Bounds results = (Bounds) get(screen().tab("match"), "results");
            run("move " + (results.x() + 40) + " " + (results.y() + 9));
            // The move sets the hovered row first, so the button-2 click on the first row asks EMI
            // about that block.
            String out = run("click " + (results.x() + 40) + " " + (results.y() + 9) + " 2");
            assertTrue(out.contains("[recipes] EMI: show recipes for " + block), out);
        }
        run("press escape");
    }
}
