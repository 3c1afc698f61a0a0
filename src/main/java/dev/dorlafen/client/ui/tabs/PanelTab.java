package dev.dorlafen.client.ui.tabs;

import dev.dorlafen.client.input.CharacterEvent;
import dev.dorlafen.client.input.KeyEvent;
import dev.dorlafen.client.input.MouseButtonEvent;
import dev.dorlafen.client.ui.Bounds;
import dev.dorlafen.client.ui.Tab;
import dev.dorlafen.client.ui.Theme;
import dev.dorlafen.client.ui.Widgets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * A tab that is one panel: its own widgets, an optional modal dialog, and a short-lived note, with input routed to the
 * dialog while one is open and to the panel otherwise.
 */
@Environment(value = EnvType.CLIENT)
abstract class PanelTab extends Tab {

    /** Padding inside the panel, gap between widgets, and row height. */
    static final int PAD = 3;
    static final int GAP = 2;
    static final int ROW = 18;

    protected final Widgets widgets = new Widgets();
    protected Bounds bounds;
    private Dialog dialog;
    private class_2561 note;
    private int noteColour;
    private long noteUntil;

    protected PanelTab(String id) {
        super(id);
    }

    static class_327 font() {
        return class_310.method_1551().field_1772;
    }

    /** The text, cut with an ellipsis to fit the width. */
    static String fit(String text, int width) {
        class_327 font = font();
        // Text that already fits is returned unchanged.
        if (font.method_1727(text) <= width) return text;
        String dots = "...";
        // Room is kept for the dots. At widths narrower than the dots, only "..." is returned, and
        // it can be wider than asked.
        return font.method_27523(text, Math.max(0, width - font.method_1727(dots))) + dots;
    }

    @Override
    public final void init(Bounds b) {
        bounds = b;
        // The bounds must be stored first, because rebuild() does nothing until they are set.
        rebuild();
    }

    /** Rebuilds the widgets against the bounds it was last given. */
    protected final void rebuild() {
        if (bounds == null) return;
        // The widgets are cleared before layout so they are not added a second time.
        widgets.clear();
        layout(bounds);
        // The dialog is laid out after the panel, against the same bounds.
        if (dialog != null) dialog.layout(bounds);
    }

    /** Lays the widgets out again. */
    protected abstract void layout(Bounds b);

    /** Everything the panel is made of that is not one of its widgets. */
    protected abstract void draw(class_332 g, Bounds b, int mouseX, int mouseY, float delta);

    // -------------------------------------------------------------------------------------------------------
    // The dialog
    // -------------------------------------------------------------------------------------------------------
    /** Opens the panel's one modal dialog over it, taking focus away from the panel's widgets. */
    protected final void open(Dialog d) {
        dialog = d;
        // Focus is cleared so keys no longer reach a panel widget while the dialog is open.
        widgets.method_25395(null);
        d.open(this, bounds);
    }

    final void closeDialog() {
        dialog = null;
        // The panel is rebuilt after the dialog goes, so its widgets are laid out fresh.
        rebuild();
    }

    protected final boolean dialogOpen() {
        return dialog != null;
    }

    // -------------------------------------------------------------------------------------------------------
    // A note, for what a button tried and could not do
    // -------------------------------------------------------------------------------------------------------

    /** Shows a note in the given colour for five seconds. */
    final void say(class_2561 text, int colour) {
        note = text;
        noteColour = colour;
        // The note lasts 5,000 clock units, the five seconds described above.
        noteUntil = class_156.method_658() + 5_000;
    }

    final void say(class_2561 text) {
        say(text, Theme.TEXT);
    }

    /** The note, until its five seconds are over. */
    protected final class_2561 note() {
        // An expired note stays stored but reads as null, until say() replaces it.
        return note != null && class_156.method_658() < noteUntil ? note : null;
    }

    protected final int noteColour() {
        return noteColour;
    }

    // -------------------------------------------------------------------------------------------------------
    // Rendering and input
    // -------------------------------------------------------------------------------------------------------
    @Override
    public final void render(class_332 g, Bounds b, int mouseX, int mouseY, float delta) {
        // The panel is not the hovered thing while a dialog is over it.
        int mx = dialog == null ? mouseX : -1, my = dialog == null ? mouseY : -1;
        // The panel gets (-1, -1), so none of its widgets shows hover.
        draw(g, b, mx, my, delta);
        widgets.render(g, mx, my, delta);
        // Drawn over the widgets.
        drawOver(g, b, mx, my, delta);
        if (dialog != null) {
            // The panel is shaded first, then the dialog gets the real mouse position.
            g.method_25294(b.x(), b.y(), b.right(), b.bottom(), 0x90000000);
            dialog.render(g, mouseX, mouseY, delta);
        }
    }

    protected void drawOver(class_332 g, Bounds b, int mouseX, int mouseY, float delta) { }

    protected boolean clicked(MouseButtonEvent e, boolean doubled) {
        return false;
    }

    protected boolean released(MouseButtonEvent e) {
        return false;
    }

    protected boolean dragged(MouseButtonEvent e, double dx, double dy) {
        return false;
    }

    protected boolean scrolled(double x, double y, double horizontal, double vertical) {
        return false;
    }

    protected boolean pressed(KeyEvent e) {
        return false;
    }

    protected boolean typed(CharacterEvent e) {
        return false;
    }

    /** Whether the tab is typing somewhere other than its widgets. */
    protected boolean typingElsewhere() {
        return false;
    }

    @Override
    public final boolean mouseClicked(MouseButtonEvent e, boolean doubled) {
        if (dialog != null)
            // While a dialog is open, clicks go only to it.
            return dialog.mouseClicked(e, doubled);

        boolean own = clicked(e, doubled);
        // A non-short-circuit | is used so the widgets still see a click the tab handled.
        return widgets.mouseClicked(e, doubled) | own;
    }

    @Override
    public final boolean mouseReleased(MouseButtonEvent e) {
        if (dialog != null) return dialog.widgets.mouseReleased(e);
        // Both the tab and the widgets see every release, for example to end a drag.
        return released(e) | widgets.mouseReleased(e);
    }

    @Override
    public final boolean mouseDragged(MouseButtonEvent e, double dx, double dy) {
        if (dialog != null) return dialog.widgets.mouseDragged(e, dx, dy);
        // The tab has the first claim on a drag, and the widgets get it only if the tab declines.
        return dragged(e, dx, dy) || widgets.mouseDragged(e, dx, dy);
    }

    @Override
    public final boolean mouseScrolled(double x, double y, double horizontal, double vertical) {
        if (dialog != null) {
            if (!dialog.widgets.method_25401(x, y, horizontal, vertical)) {
                // The panel underneath never scrolls while a dialog is open.
            }
            // The scroll is swallowed whether or not the dialog used it.
            return true;
        }
        return scrolled(x, y, horizontal, vertical) || widgets.method_25401(x, y, horizontal, vertical);
    }

    @Override
    public final boolean keyPressed(KeyEvent e) {
        if (dialog != null) return dialog.keyPressed(e);
        return pressed(e) || widgets.keyPressed(e);
    }

    @Override
    public final boolean dismiss() {
        // The dialog closes first.
        if (dialog == null) return dismissPanel();
        // Escape closes only the dialog, and dismissPanel() is not asked.
        closeDialog();
        return true;
    }

    /** What a tab does about an escape when it has no dialog. */
    protected boolean dismissPanel() {
        return false;
    }

    @Override
    public final boolean charTyped(CharacterEvent e) {
        if (dialog != null) return dialog.widgets.charTyped(e);
        return typed(e) || widgets.charTyped(e);
    }

    @Override
    public final boolean typing() {
        // While a dialog is open, only its widgets can count as typing.
        return dialog != null ? dialog.widgets.typing() : widgets.typing() || typingElsewhere();
    }

    @Override
    public void tick() {
        // A subclass that overrides tick() must call this, or the dialog stops ticking.
        if (dialog != null) dialog.tick();
    }
}
