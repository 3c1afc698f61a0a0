package dev.dorlafen.client.ui.tabs;

import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dorlafen.client.ClientPlay;
import dev.dorlafen.client.ui.ChromaScreen;
import dev.dorlafen.client.ui.Widgets;

import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.class_2561;
import net.minecraft.class_339;

import standin.Launcher;

/** Drives the Gradient and Explore tabs for the tab and hotbar tests: widgets found by their label, clicked by position. */
public final class GradientUi {
    private GradientUi() {
    }

    /** Starts the game, opens the window on the Gradient tab and waits for the first solve. */
    public static GradientTab start(Path game, String... mods) throws Exception {
        ClientPlay.start(game, String.join(",", mods));
        Launcher.run("wait index");
        Launcher.run("key open");
        ChromaScreen.current().select("gradient");
        tab = (GradientTab) ChromaScreen.current().tab("gradient");
        until(() -> !steps().isEmpty());
        return tab;
    }

    private static GradientTab tab;

    public static GradientTab tab() {
        return tab;
    }

    /** The solved steps (records with ideal, entry, mean, deltaE, pinned). */
    public static List<?> steps() {
        return ClientPlay.get(tab(), "result");
    }

    /** The Gradient tab's open dialog, or null. */
    public static Object dialog() {
        return ClientPlay.get(tab(), "dialog");
    }

    /** The widgets of the open dialog, else of the Gradient tab. */
    public static Widgets widgets() {
        Object d = dialog();
        return d != null ? ((Dialog) d).widgets : tab().widgets;
    }

    /** The first widget whose message starts with the label. */
    public static class_339 find(Widgets in, String label) {
        return in.method_25396().stream().filter(w -> w.method_25369().getString().startsWith(label)).findFirst()
                .orElseThrow(() -> new AssertionError("no widget " + label));
    }

    public static class_339 find(String label) {
        return find(widgets(), label);
    }

    /** Clicks the middle of a widget with a mouse button; returns the lines printed meanwhile. */
    public static String click(class_339 w, int button) {
        return ClientPlay.run("click " + (w.method_46426() + w.method_25368() / 2) + " " + (w.method_46427() + w.method_55443()) / 2 + " " + button);
    }

    /** Left-clicks the widget with that label (dialog first, else tab). */
    public static String click(String label) {
        return click(find(label), 0);
    }

    /** The text of a widget's tooltip, or null. */
    public static String tip(class_339 w) {
        Object t = ClientPlay.get(w, "tooltip");
        return t == null ? null : ClientPlay.<class_2561>get(t, "text").getString();
    }

    /** Ticks until the condition holds (the solve runs on a worker). */
    public static void until(BooleanSupplier done) {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Launcher.run("tick");
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue(done.getAsBoolean(), "condition not reached in 400 ticks");
    }
}
