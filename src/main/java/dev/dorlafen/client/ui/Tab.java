package dev.dorlafen.client.ui;

import dev.dorlafen.client.input.CharacterEvent;
import dev.dorlafen.client.input.KeyEvent;
import dev.dorlafen.client.input.MouseButtonEvent;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;

/**
 * A tab's body runs inside one {@code Bounds} of the editor screen. Input handlers
 * return whether they consumed the event.
 *
 * <p>The optional hooks have safe defaults, so tabs that ignore them need not
 * override them.
 */
@Environment(EnvType.CLIENT)
public abstract class Tab {
    /** Stable id; the title's translation key is built from it. */
    public final String id;

    /**
     * The id also builds the title key in title().
     */
    protected Tab(String id) {
        this.id = id;
    }

    /** (Re)create widgets against the given Bounds. */
    public abstract void init(Bounds content);

    /** Draw this tab's body. */
    public abstract void render(class_332 g, Bounds content, int mouseX, int mouseY, float partialTick);

    /** Draw into the editor's pinned layer at the given opacity. Ordinary tabs leave it empty. */
    public void renderPinned(class_332 g, Bounds desktop, float opacity) {
    }

    /**
     * The input defaults consume nothing, so the event is left for others to handle.
     */
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        return false;
    }

    public boolean mouseReleased(MouseButtonEvent event) {
        return false;
    }

    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        return false;
    }

    public boolean keyPressed(KeyEvent event) {
        return false;
    }

    public boolean charTyped(CharacterEvent event) {
        return false;
    }

    /** Escape hook: return true if the tab handled the dismissal itself. */
    public boolean dismiss() {
        return false;
    }

    /** Whether typing is currently destined for this tab. */
    public boolean typing() {
        return false;
    }

    /** Per-tick update hook. */
    public void tick() {}

    /** Release tab resources when it is closed. */
    public void closed() {}

    /** Tab label — override to include dynamic state. */
    public class_2561 title() {
        // Same "tab.dorlafen." prefix that SettingsScreen uses to label the start-tab choices.
        return class_2561.method_43471("tab.dorlafen." + id);
    }
}
