/*
 * Boots the game with the mod and the sample pack in a temporary folder and walks one session in a
 * fixed order. The open key shows the window, a /chroma hex sets the match colour and the Match
 * tab fills, and a screenshot shows the window drawn. A /chroma block id then sets the entry
 * block, and the host log must hold no [error] line. Each step is a Launcher.run text action and
 * relies on the window the open key made.
 */
package dev.dorlafen.client.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dorlafen.client.ClientPlay;
import dev.dorlafen.client.ui.ChromaScreen;
import dev.dorlafen.client.ui.tabs.MatchState;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.class_2248;
import net.minecraft.class_7923;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;
import standin.Launcher;

/** Starts the stand-in game with the mod and the sample pack, driven by the launcher's typed actions. */
class StartTest {

    @Test
    void openKeyColourCommandAndBlockCommand(@TempDir Path game) throws Exception {
        Launcher.start(Launcher.Options.parse("--game", game.toString()));

        Launcher.run("key open");
        ChromaScreen screen = ChromaScreen.current();
        assertNotNull(screen, "the open key opens the window");

        Launcher.run("/chroma #ff8800");
        Launcher.run("tick 5");
        // The colour is checked only after the ticks and the index wait.
        Launcher.run("wait index");
        assertEquals(0xff8800, MatchState.colour().rgb());
        // The search runs on a worker and lands on the client thread at a later tick.
        List<?> rows = List.of();
        // Polls one tick at a time, at most 200, reading the tab's rows by reflection until the
        // list is non-empty.
        for (int i = 0; i < 200 && rows.isEmpty(); i++) {
            Launcher.run("tick");
            rows = ClientPlay.get(screen.tab("match"), "rows");
        }
        assertTrue(!rows.isEmpty(), "the Match tab lists results");

        Path shot = game.resolve("match.png");
        Launcher.run("screenshot " + shot);
        BufferedImage image = ImageIO.read(shot.toFile());
        // The centre pixel must differ from the corner pixel at (1, 1), which shows something is
        // drawn in the middle.
        assertTrue(image.getRGB(image.getWidth() / 2, image.getHeight() / 2) != image.getRGB(1, 1),
                "the window is drawn over the background");

        class_2248 block = null;
        // Takes the first block in registry order whose default state does not answer true to
        // method_26215.
        for (class_2248 b : class_7923.field_41175) {
            if (!b.method_9564().method_26215()) {
                block = b;
                break;
            }
        }
        assertNotNull(block, "the sample pack has blocks");
        // The block's registry id is passed to /chroma; two ticks later its block is the entry.
        Launcher.run("/chroma " + class_7923.field_41175.method_10221(block));
        Launcher.run("tick 2");
        assertNotNull(MatchState.entryState());
        assertEquals(block, MatchState.entryState().method_26204());

        // The whole host log becomes the failure message, built only when the assertion fails.
        assertTrue(Host.lines().stream().noneMatch(l -> l.startsWith("[error]")), () -> String.join("\n", Host.lines()));
    }
}
