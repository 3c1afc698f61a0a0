package dev.dorlafen.client.ui;

import dev.dorlafen.client.input.CharacterEvent;
import dev.dorlafen.client.input.KeyEvent;
import dev.dorlafen.client.input.MouseButtonEvent;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * An in-screen modal: chrome, a title bar, and its own inner {@link Widgets}.
 * Clicks outside the box close it; Escape closes it too.
 *
 * <p>Subclasses build their contents in {@link #build}, which the popup calls on
 * layout; {@link #draw} is for plain content beneath the widgets.
 */
@Environment(EnvType.CLIENT)
abstract class Popup {

    static final int TITLE_H = 13;

    /** The popup's own widgets. */
    protected final Widgets widgets = new Widgets();
    private final class_2561 title;
    private final int wantW, wantH;
    private final Runnable onClose;

    /** The popup's outer bounds, set by {@link #layout}. */
    protected Bounds box;

    protected Popup(class_2561 title, int width, int height, Runnable onClose) {
        this.title = title;
        this.wantW = width;
        this.wantH = height;
        this.onClose = onClose;
    }

    /** Centre the popup on the screen, shrunk to fit, and rebuild its widgets. */
    final void layout(int screenW, int screenH) {
        // Keeps a 4 px margin on each side: 300 px asked on a 250 px screen gives 242 px at x = 4.
        int w = Math.min(wantW, screenW - 8);
        int h = Math.min(wantH, screenH - 8);
        box = new Bounds((screenW - w) / 2, (screenH - h) / 2, w, h);
        // Cleared first so each relayout rebuilds the widgets instead of adding a second set.
        widgets.clear();
        build(inside());
    }

    /** The content area beneath the title bar. */
    private Bounds inside() {
        // 5 px side insets, 3 px below the title bar, 4 px at the bottom: a 100 px box gives an 80
        // px content height.
        return new Bounds(box.x() + 5, box.y() + TITLE_H + 3, box.w() - 10, box.h() - TITLE_H - 7);
    }

    /** Add buttons/fields into the content area.  Called on every layout. */
    protected abstract void build(Bounds in);

    /** Draw static content beneath the widgets. */
    protected void draw(class_332 g, Bounds in, int mouseX, int mouseY) {
    }

    /** Close the popup. */
    void close() {
        onClose.run();
    }

    final void render(class_332 g, int mouseX, int mouseY, float delta) {
        // Order matters: the dim layer, panel, bar and border go first, draw content next, widgets
        // last so they sit on top.
        g.method_25294(0, 0, g.method_51421(), g.method_51443(), Theme.SCRIM);
        g.method_25294(box.x(), box.y(), box.right(), box.bottom(), Theme.PANEL);
        g.method_25294(box.x(), box.y(), box.right(), box.y() + TITLE_H, Theme.BAR);
        g.method_49601(box.x(), box.y(), box.w(), box.h(), Theme.BORDER);
        g.method_51439(class_310.method_1551().field_1772, title, box.x() + 5, box.y() + 3, Theme.TEXT, false);
        draw(g, inside(), mouseX, mouseY);
        widgets.render(g, mouseX, mouseY, delta);
    }

    /** Offer a press to the popup's widgets; a press outside the box closes it.  Always consumed. */
    boolean mouseClicked(MouseButtonEvent e, boolean doubled) {
        // An outside press only closes; the widgets never see it.
        if (!box.contains(e.x(), e.y())) {
            close();
        } else {
            widgets.mouseClicked(e, doubled);
        }
        // Returning true even after closing keeps the press from reaching what lies behind the
        // popup.
        return true;
    }

    /**
     * Release, drag and scroll are not limited to the box, so a drag begun inside keeps working
     * past the edge.
     */
    boolean mouseReleased(MouseButtonEvent e) {
        return widgets.mouseReleased(e);
    }

    boolean mouseDragged(MouseButtonEvent e, double dx, double dy) {
        return widgets.mouseDragged(e, dx, dy);
    }

    boolean mouseScrolled(double x, double y, double h, double v) {
        return widgets.method_25401(x, y, h, v);
    }

    boolean charTyped(CharacterEvent e) {
        return widgets.charTyped(e);
    }

    boolean keyPressed(KeyEvent e) {
        // Escape is handled before the widgets, so a focused field cannot keep it; always
        // consumed.
        if (e.isEscape()) {
            close();
        } else if (!widgets.keyPressed(e) && e.isConfirmation()) {
            confirm();
        }
        return true;
    }

    /** A confirmation key the widgets did not take: the popup's confirm action, if it has one. */
    protected void confirm() {
    }
}
