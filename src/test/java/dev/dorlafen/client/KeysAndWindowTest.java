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

import dev.dorlafen.client.action.Capture;
import dev.dorlafen.client.ui.Bounds;
import dev.dorlafen.client.ui.ChromaScreen;
import dev.dorlafen.client.ui.SettingsScreen;
import dev.dorlafen.client.ui.tabs.MatchState;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.class_304;
import net.minecraft.class_310;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** A3 settings, K1-K6 keys, W1 window, W3 pinned overlay, W4 settings cog; JEI loaded. */
@TestMethodOrder(OrderAnnotation.class)
class KeysAndWindowTest {
    @TempDir
    static Path game;
    static Path settings;

    @BeforeAll
    static void start() throws Exception {
        settings = game.resolve("config/dorlafen/settings.json");
        Files.createDirectories(settings.getParent());
        // An older file: the overflow switch as a boolean, one number out of range, one unknown word.
        Files.writeString(settings, "{\"startTab\": \"gradient\", \"pinOpacity\": 0.5, \"hotbarOverflow\": true,"
                + " \"resultCount\": 999, \"metric\": \"BOGUS\", \"fullscreen\": \"yes\"}");
        ClientPlay.start(game, "jei");
        run("wait index");
    }

    private static ChromaScreen screen() {
        return ChromaScreen.current();
    }

    private static JsonObject saved() throws Exception {
        return JsonParser.parseString(Files.readString(settings)).getAsJsonObject();
    }

    private static String shot(String name) throws Exception {
        Path file = game.resolve(name);
        run("screenshot " + file);
        return Arrays.toString(Files.readAllBytes(file));
    }

    @Test
    @Order(1)
    void savedSettingsAreLoadedAndWrittenBackWhole() throws Exception {
        run("key open");
        assertEquals("gradient", get(screen(), "selected"), "the start tab comes from the file");
        run("key open");
        assertNull(screen(), "the open key closes the window");
        JsonObject o = saved();
        assertEquals("ALWAYS", o.get("hotbarOverflowMode").getAsString());
        assertFalse(o.has("hotbarOverflow"));
        assertEquals(0.5, o.get("pinOpacity").getAsDouble());
        assertEquals(12, o.get("resultCount").getAsInt());
        assertEquals("OKLAB", o.get("metric").getAsString());
        assertFalse(o.get("fullscreen").getAsBoolean());
        assertEquals(ModSettings.GROUPS.values().stream().mapToInt(List::size).sum(), o.size());
    }

    @Test
    @Order(2)
    void tabRowSwitchesAndCloseButtonAndEscapeClose() throws Exception {
        run("key open");
        class_310 mc = class_310.method_1551();
        Bounds frame = (Bounds) ClientPlay.call(screen(), "frame");
        List<?> rects = (List<?>) ClientPlay.call(ChromaScreen.class, "tabRects", frame, mc.field_1772);
        Bounds explore = (Bounds) rects.get(ChromaScreen.tabIds().indexOf("explore"));
        run("click " + (explore.x() + 4) + " " + (explore.y() + 8));
        assertEquals("explore", get(screen(), "selected"));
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
        String plain = shot("plain.png");
        run("key pin");
        assertTrue(ChromaScreen.isPinned(), "the pin key pins a window outside any screen");
        assertNull(screen());
        assertNotEquals(plain, shot("pinned.png"), "the HUD draws the pinned window");
        run("key pin");
        assertFalse(ChromaScreen.isPinned());
        assertEquals(plain, shot("unpinned.png"));

        Keys.PIN.bind(class_304.keyCode("p"));
        run("key open", "key pin");
        assertNull(screen(), "the pin key inside the window pins it");
        assertTrue(ChromaScreen.isPinned());
        run("key open");
        assertNotNull(screen());
        assertFalse(ChromaScreen.isPinned(), "opening adopts the pinned window");
    }

    @Test
    @Order(5)
    void fullscreenKeyTogglesAndIsSaved() throws Exception {
        Keys.FULLSCREEN.bind(class_304.keyCode("g"));
        run("/chroma #336699", "key fullscreen");
        assertTrue(saved().get("fullscreen").getAsBoolean());
        Bounds frame = (Bounds) ClientPlay.call(screen(), "frame");
        assertEquals(new Bounds(0, 0, 640, 360), frame);
        run("key fullscreen");
        assertFalse(saved().get("fullscreen").getAsBoolean());
        run("press escape");
    }

    @Test
    @Order(6)
    void titleDragMovesAndCornerDragResizesAndBothAreSaved() throws Exception {
        run("key open");
        Bounds before = (Bounds) ClientPlay.call(screen(), "frame");
        int x = before.right() - 60;
        int y = before.y() + 5;
        run("drag " + x + " " + y + " " + (x - 30) + " " + (y + 20));
        Bounds moved = (Bounds) ClientPlay.call(screen(), "frame");
        assertEquals(new Bounds(before.x() - 30, before.y() + 20, before.w(), before.h()), moved);
        run("drag " + (moved.right() - 1) + " " + (moved.bottom() - 1) + " " + (moved.right() + 39) + " " + (moved.bottom() + 9));
        Bounds grown = (Bounds) ClientPlay.call(screen(), "frame");
        assertEquals(new Bounds(moved.x(), moved.y(), moved.w() + 40, moved.h() + 10), grown);
        run("press escape");
        JsonObject o = saved();
        assertEquals(grown, new Bounds(o.get("windowX").getAsInt(), o.get("windowY").getAsInt(),
                o.get("windowW").getAsInt(), o.get("windowH").getAsInt()));
    }

    @Test
    @Order(7)
    void eyedropperCopiesTheFacedColour() throws Exception {
        run("set 0 64 3 minecraft:gold_block", "look 0 64 3");
        String out = run("key eyedropper");
        assertTrue(out.matches("(?s).*\\[clipboard] #\\p{XDigit}{6}.*"), out);
        assertEquals("minecraft:gold_block", MatchState.entryState().toString().replaceAll("[\\[{].*", ""));
        assertNull(screen());
        run("look 0 300 0");
        assertFalse(run("key eyedropper").contains("[clipboard]"), "nothing faced, nothing copied");
        run("look 0 64 3", "hold-key shift on");
        run("key eyedropper");
        run("hold-key shift off");
        assertNotNull(screen(), "with shift held the match tab opens");
        assertEquals("match", get(screen(), "selected"));
        run("press escape");
    }

    @Test
    @Order(8)
    void captureKeyArmsAndTheEyedropperPlacesCorners() throws Exception {
        run("set 3 64 1 minecraft:stone", "set 1 64 3 minecraft:dirt");
        run("key capture");
        assertTrue(Capture.armed());
        run("look 3 64 1", "key eyedropper", "look 1 64 3");
        assertTrue(Capture.armed(), "one corner placed");
        String out = run("key eyedropper");
        assertFalse(Capture.armed());
        assertFalse(out.contains("[clipboard]"), "the eyedropper placed a corner instead of copying");
        assertTrue(Files.exists(game.resolve("config/dorlafen/palettes/capture-1-64-1-to-3-64-3.json")));
        assertNotNull(screen(), "the window opens on the new palette");
        run("press escape");
    }

    @Test
    @Order(9)
    void recipeKeyLooksUpTheHoveredRow() throws Exception {
        run("/chroma #faee4d");
        Object tab = screen().tab("match");
        for (int i = 0; i < 200 && ((List<?>) get(tab, "rows")).isEmpty(); i++) run("tick");
        Bounds results = (Bounds) get(tab, "results");
        run("move " + (results.x() + 40) + " " + (results.y() + 9));
        String out = run("key recipe");
        assertTrue(out.contains("[recipes] JEI: show recipes for minecraft:gold_block"), out);
        run("press escape");
    }
}
