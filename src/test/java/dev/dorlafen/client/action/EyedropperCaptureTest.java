/*
 * Starts a game without ticking, builds two short columns of blocks and aims at one, so the first
 * test presses the eyedropper while the index is still building. The tests run in @Order. The
 * index waited for in test 2 stays ready, the look direction carries over between tests, and test
 * 4's capture box covers the columns built at start. Results are read from the clipboard, the
 * host's printed lines, MatchState, the Hud's private line1 and line2 texts, the palette store and
 * screenshots.
 */
package dev.dorlafen.client.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dorlafen.client.ClientPlay;
import dev.dorlafen.client.PaletteStore;
import dev.dorlafen.client.index.BlockIndex;
import dev.dorlafen.client.ui.ChromaScreen;
import dev.dorlafen.client.ui.Hud;
import dev.dorlafen.client.ui.tabs.MatchState;
import dev.dorlafen.core.palette.PaletteEntry;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.minecraft.class_2561;
import net.minecraft.class_310;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;
import standin.Launcher;
import standin.WorldControl;

/** The eyedropper key (J1), capture by key (J2) and the HUD readout they show (H1). */
@TestMethodOrder(OrderAnnotation.class)
class EyedropperCaptureTest {
    @TempDir
    static Path game;

    @BeforeAll
    static void start() throws Exception {
        Launcher.start(Launcher.Options.parse("--game", game.toString()));
        // Set up without ticking, so the index (built over several ticks) is still building at the first press.
        class_310 mc = class_310.method_1551();
        // WorldControl edits the world directly: bricks at x 0 and gold at x 1, each from y 64 to
        // 65 at z 3.
        WorldControl.fill(mc.field_1687, 0, 64, 3, 0, 65, 3, "minecraft:bricks");
        WorldControl.fill(mc.field_1687, 1, 64, 3, 1, 65, 3, "minecraft:gold_block");
        WorldControl.lookAt(mc.field_1724, 0, 65, 3);
    }

    @Test
    @Order(1)
    void beforeTheIndexIsReadyTheEyedropperSaysSo() {
        // This is checked first because a finished index would leave the not-ready path untested.
        assertFalse(BlockIndex.get().ready(), "precondition: the index is still building");
        Launcher.run("key eyedropper");
        assertReadout("eyedropper.dorlafen.not_ready");
        // The same getter returns the copied hex in the next test, so an empty string here means
        // nothing was copied.
        assertEquals("", class_310.method_1551().field_1774.method_1460(), "nothing is copied");
    }

    @Test
    @Order(2)
    void eyedropperCopiesHexShowsReadoutAndSetsMatch() throws Exception {
        Launcher.run("wait index");
        Launcher.run("key eyedropper");
        // The copied text is # plus six uppercase hex digits and is also printed as a [clipboard]
        // line.
        String hex = class_310.method_1551().field_1774.method_1460();
        assertTrue(hex.matches("#[0-9A-F]{6}"), hex);
        assertTrue(Host.lines().contains("[clipboard] " + hex));
        assertEquals("minecraft:bricks", String.valueOf(MatchState.entryState()));
        assertEquals(hex, MatchState.colour().hex());
        // line1 names the block and line2 contains the hex.
        assertEquals("Bricks", line("line1"));
        assertTrue(line("line2").contains(hex), line("line2"));
        assertNull(class_310.method_1551().field_1755, "the window stays shut without Shift");

        // H1: the readout is drawn above the hotbar, over the plain background.
        Path after = game.resolve("after.png");
        Launcher.run("screenshot " + after);
        // The pixel at 640,540 must differ from the colour background() returns, so the readout
        // was drawn there.
        assertNotEquals(background(), pixel(after, 640, 540));

        // Holding Shift while picking the gold block also opens the window on Match.
        Launcher.run("hold-key shift on");
        Launcher.run("look 1 64 3");
        Launcher.run("key eyedropper");
        Launcher.run("hold-key shift off");
        assertEquals("minecraft:gold_block", String.valueOf(MatchState.entryState()));
        assertInstanceOf(ChromaScreen.class, class_310.method_1551().field_1755, "Shift opens Match");
        Launcher.run("press escape");
    }

    @Test
    @Order(3)
    void eyedropperWithNoBlockInViewSaysSo() {
        // Aiming at 0 300 0 leaves no block under the crosshair.
        Launcher.run("look 0 300 0");
        Launcher.run("key eyedropper");
        assertReadout("eyedropper.dorlafen.no_block");
    }

    @Test
    @Order(4)
    void captureKeyArmsThenTwoCornersSaveAPalette() throws Exception {
        // The capture key arms capture. While armed, the eyedropper key sets the first corner, and
        // the capture key sets the second and finishes.
        Launcher.run("key capture");
        assertTrue(Capture.armed());
        assertReadout("capture.dorlafen.first");
        Launcher.run("look 0 64 3");
        Launcher.run("key eyedropper"); // the eyedropper key places corners while armed
        assertReadout("capture.dorlafen.second");
        Launcher.run("look 1 65 3");
        Launcher.run("key capture");
        assertFalse(Capture.armed());
        // The box 0..1, 64..65, 3 holds four blocks of two types, so both counts in the done
        // message are 2.
        assertReadout("capture.dorlafen.done", 2, 2);
        List<PaletteEntry> entries = PaletteStore.get().selected().entries;
        // The ids are sorted so the check does not depend on entry order.
        assertEquals(List.of("minecraft:bricks", "minecraft:gold_block"), entries.stream().map(PaletteEntry::blockId).sorted().toList());
        try (Stream<Path> files = Files.list(game.resolve("config/dorlafen/palettes"))) {
            // This capture is the only palette file in the temporary game folder.
            assertEquals(1, files.count());
        }
        assertInstanceOf(ChromaScreen.class, class_310.method_1551().field_1755, "the window opens on the new palette");

        Launcher.run("press escape");
        Launcher.run("look 0 64 3");
        Launcher.run("key eyedropper");
        // Once capture is disarmed, the eyedropper reads blocks again instead of placing corners.
        assertEquals("minecraft:bricks", String.valueOf(MatchState.entryState()), "the eyedropper reads again after the capture");
        // No error line may appear anywhere in this run's output.
        assertTrue(Host.lines().stream().noneMatch(l -> l.startsWith("[error]")), () -> String.join("\n", Host.lines()));
    }

    /** The readout's first line against a translation. */
    private static void assertReadout(String key, Object... args) {
        // The expected text is built from the key and arguments through class_2561.method_43469
        // and compared with the Hud's first line.
        assertEquals(class_2561.method_43469(key, args).getString(), line("line1"));
    }

    private static String line(String name) {
        // Passing the class makes ClientPlay.get read a static field, here the Hud's private text
        // of that name.
        return ClientPlay.<class_2561>get(Hud.class, name).getString();
    }

    private static int background() {
        return 0xff5a7fa8;
    }

    private static int pixel(Path png, int x, int y) throws Exception {
        BufferedImage image = ImageIO.read(png.toFile());
        // getRGB returns ARGB in the default colour model, the same form background() uses.
        return image.getRGB(x, y);
    }
}
