package dev.dorlafen.client.ui.tabs;

import dev.dorlafen.client.ClientPlay;
import dev.dorlafen.client.index.Entry;
import dev.dorlafen.client.ui.Bounds;
import dev.dorlafen.client.ui.ChromaScreen;
import dev.dorlafen.client.ui.Widgets;

import java.util.List;
import java.util.concurrent.ExecutorService;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_339;
import net.minecraft.class_7923;


/** Drives the open Match tab through the launcher's typed lines, and reads what it shows (for the Match and item tests). */
public final class MatchDriver {
    private MatchDriver() {
    }

    public static MatchTab tab() {
        return (MatchTab) ChromaScreen.current().tab("match");
    }

    /** A field of the open Match tab. */
    public static <T> T get(String name) {
        return ClientPlay.get(tab(), name);
    }

    /** Lets a search started by the last action finish and land on the client thread. */
    public static void settle() throws Exception {
        ClientPlay.run("tick");
        ExecutorService worker = ClientPlay.get(MatchTab.class, "WORKER");
        worker.submit(() -> { }).get();
        ClientPlay.run("tick");
    }

    /** The tab's message under the results, or "" when none was set. */
    public static String status() {
        class_2561 s = get("status");
        return s == null ? "" : s.getString();
    }

    /** The listed rows' entries (results, set members). */
    public static List<Entry> entries() {
        return MatchDriver.<List<?>>get("rows").stream().map(r -> ClientPlay.<Entry>get(r, "entry")).toList();
    }

    public static double distance(int row) {
        Object r = MatchDriver.<List<?>>get("rows").get(row);
        return ClientPlay.get(r, "distance");
    }

    /** A widget of the option row ("controls") or of the open panel ("panelWidgets") whose label starts with the text. */
    public static class_339 widget(String widgets, String label) {
        return MatchDriver.<Widgets>get(widgets).method_25396().stream()
                .filter(w -> w.method_25369().getString().startsWith(label)).findFirst()
                .orElseThrow(() -> new AssertionError("no widget " + label));
    }

    public static String click(String widgets, String label) {
        class_339 w = widget(widgets, label);
        return click(w.method_46426() + w.method_25368() / 2, w.method_46427() + 8, 0);
    }

    public static String click(Bounds b) {
        return click(b.x() + b.w() / 2, b.y() + b.h() / 2, 0);
    }

    /** Clicks there; returns the lines printed meanwhile. */
    public static String click(int x, int y, int button) {
        return ClientPlay.run("click " + x + " " + y + " " + button);
    }

    /** Clicks listed row {@code i} at {@code dx} from the results' left edge (negative: from the right). */
    public static String clickRow(int i, int dx, int button) {
        Bounds r = get("results");
        return click(dx >= 0 ? r.x() + dx : r.right() + dx, r.y() + i * 18 + 9, button);
    }

    /** The item id of an inventory slot, or "" when it is empty. */
    public static String slot(class_1799 stack) {
        return stack.method_7960() ? "" : class_7923.field_41178.method_10221(stack.method_7909()).toString();
    }
}
