/*
 * Runs one game with REI loaded, in which the Match window is opened on bricks and settled, then
 * checks tooltips, giving items and the recipe key in a fixed order. Later tests depend on earlier
 * state: test 2 clicks result rows in the window opened at start. Test 3 reads the results box
 * after test 2 has reopened the window with the open key. MatchDriver supplies the clicks, widget
 * look-ups and status text used throughout.
 */
package dev.dorlafen.client;

import static dev.dorlafen.client.ui.tabs.MatchDriver.click;
import static dev.dorlafen.client.ui.tabs.MatchDriver.clickRow;
import static dev.dorlafen.client.ui.tabs.MatchDriver.get;
import static dev.dorlafen.client.ui.tabs.MatchDriver.settle;
import static dev.dorlafen.client.ui.tabs.MatchDriver.status;
import static dev.dorlafen.client.ui.tabs.MatchDriver.widget;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dorlafen.client.ui.Bounds;
import dev.dorlafen.client.ui.tabs.MatchState;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

/** Item tooltips (H2), giving items outside creative (J3) and the REI look-up (N4), in one run with REI loaded. */
@TestMethodOrder(OrderAnnotation.class)
class ItemsTest {
    @TempDir
    static Path game;

    @BeforeAll
    static void start() throws Exception {
        // Started directly through Launcher rather than ClientPlay.start, with REI as the only
        // extra mod.
        Launcher.start(Launcher.Options.parse("--game", game.toString(), "--mods", "roughlyenoughitems"));
        Launcher.run("wait index");
        // The window opens on a tick, so an explicit tick follows the command before settle.
        Launcher.run("/chroma minecraft:bricks");
        Launcher.run("tick");
        settle();
    }

    @Test
    @Order(1)
    void tooltipShowsColourLinesPerMode() {
        // The default mode shows colour lines only while Shift is held, so only the name line
        // appears here.
        assertEquals("[tooltip] Bricks", ClientPlay.run("tooltip minecraft:bricks"), "SHIFT mode without Shift");
        Launcher.run("hold-key shift on");
        List<String> shown = ClientPlay.run("tooltip minecraft:bricks").lines().toList();
        assertEquals(4, shown.size(), shown.toString());
        String hex = MatchState.colour().hex();
        // Because the target is bricks itself, the swatch line shows the target's own hex and the
        // distance is exactly 0.000.
        assertEquals("[tooltip] ■ " + hex, shown.get(1), "the target is bricks itself");
        assertEquals("[tooltip] Full block, Grainy", shown.get(2));
        assertEquals("[tooltip] ΔE 0.000 from " + hex, shown.get(3));
        // A leather cap is not a block item, so only its name shows even with Shift held.
        assertEquals("[tooltip] Leather Cap", ClientPlay.run("tooltip minecraft:leather_helmet"), "not a block item");
        Launcher.run("hold-key shift off");
        assertTrue(ModSettings.set("tooltipMode", TooltipMode.ALWAYS));
        List<String> stone = ClientPlay.run("tooltip minecraft:stone").lines().toList();
        assertEquals(4, stone.size(), "ALWAYS shows without Shift");
        // Stone is a different block from bricks, so its distance must lie below 1 and must not be
        // 0.000.
        assertTrue(stone.get(3).matches("\\[tooltip] ΔE 0\\.\\d{3} from " + hex) && !stone.get(3).contains("0.000"), stone.get(3));
        assertTrue(ModSettings.set("tooltipMode", TooltipMode.NEVER));
        // NEVER leaves only the name line.
        assertEquals(1, ClientPlay.run("tooltip minecraft:stone").lines().count());
    }

    @Test
    @Order(2)
    void operatorGetsGiveCommandsOthersARefusal() throws Exception {
        Launcher.run("gamemode survival");
        // In survival at operator level 2, a click on a result row still sends a /give command.
        Launcher.run("op 2");
        assertEquals("[command] /give @s minecraft:bricks", clickRow(0, 60, 0));
        click("controls", "Dye");
        Bounds results = get("results");
        // After Dye is chosen, the click 22 pixels into the results must hit the leather cap. Its
        // command carries the target colour as a decimal rgb component.
        assertEquals("[command] /give @s minecraft:leather_helmet[minecraft:dyed_color=" + MatchState.colour().rgb() + "]",
                click(results.x() + 40, results.y() + 13 + 9, 0), "the dye colour rides along as a component");
        Launcher.run("press 256");

        Launcher.run("op 0");
        // At level 0 in survival the same click sends nothing, and the status line explains why.
        assertEquals("", clickRow(0, 60, 0), "no command is sent");
        assertEquals("Needs creative mode or operator rights", status());
        Launcher.run("press 256");
        Launcher.run("key open");
        assertFalse(widget("controls", "Dye").field_22763, "Dye is greyed");
    }

    @Test
    @Order(3)
    void recipeKeyAsksRei() {
        Bounds results = get("results");
        // Hovering the first row, bricks, and pressing the recipe key hands that block to REI.
        Launcher.run("move " + (results.x() + 60) + " " + (results.y() + 9));
        assertEquals("[recipes] REI: show recipes for minecraft:bricks", ClientPlay.run("key recipe"));
    }
}
