package dev.dorlafen.client.ui.tabs;

import dev.dorlafen.client.ui.ChromaScreen;
import java.nio.file.Path;
import net.minecraft.class_339;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;
import standin.Launcher;

class GradientTabTest {
    @TempDir static Path game;

    @Test
    void explore() throws Exception {
        Launcher.start(Launcher.Options.parse("--game", game.toString(), "--mods", "litematica"));
        Launcher.run("wait index");
        Launcher.run("key open");
        ChromaScreen s = ChromaScreen.current();
        s.select("gradient");
        GradientTab t = (GradientTab) s.tab("gradient");
        Launcher.run("tick 20");
        for (class_339 w : t.widgets.method_25396()) System.out.println("W " + w.getClass().getSimpleName() + " " + w.method_46426() + "," + w.method_46427() + " " + w.method_25368() + " '" + w.method_25369().getString() + "' active=" + w.field_22763);
        for (String f : new String[]{"stripArea", "stopsArea", "result", "problem"}) {
            var fld = GradientTab.class.getDeclaredField(f); fld.setAccessible(true); System.out.println("F " + f + " = " + fld.get(t));
        }
        Launcher.run("screenshot /tmp/tC-g.png");
        Host.lines().forEach(l -> System.out.println("L " + l));
    }
}
