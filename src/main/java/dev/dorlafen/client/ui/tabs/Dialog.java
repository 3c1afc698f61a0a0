package dev.dorlafen.client.ui.tabs;

import dev.dorlafen.client.input.KeyEvent;
import dev.dorlafen.client.input.MouseButtonEvent;
import dev.dorlafen.client.ui.Bounds;
import dev.dorlafen.client.ui.DeferredTooltips;
import dev.dorlafen.client.ui.Theme;
import dev.dorlafen.client.ui.Widgets;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_5481;
import net.minecraft.class_7919;

/**
 * A titled window drawn centred inside the tab's content area.
 *
 * <p>Controls, including the close button, go through {@link Widgets}.  While
 * a dialog is open it consumes every click; a click outside its box closes it.
 */
@Environment(EnvType.CLIENT)
abstract class Dialog {
    /**
     * Height of the title bar; the title text sits 3 px down and the 10 px close button 2 px down,
     * both inside it.
     */
    static final int TITLE_H = 13;

    /** Lines of status text shown before the rest moves into a tooltip. */
    static final int STATUS_LINES = 2;
    /**
     * Two lines at 9 px each plus 2 px, so 20 px; subclasses can reserve this at the bottom of the
     * content area so the status does not cover their rows.
     */
    static final int STATUS_H = STATUS_LINES * 9 + 2;

    protected final Widgets widgets = new Widgets();

    private final class_2561 title;
    private final int wantW;
    private final int wantH;

    protected PanelTab tab;
    protected Bounds box;

    /**
     * A status line drawn at the bottom edge of the box, wrapped and capped at
     * {@link #STATUS_LINES}; when it is cut, hovering it shows the whole text.
     */
    protected class_2561 status;
    protected int statusColour = Theme.TEXT;

    protected Dialog(class_2561 title, int wantW, int wantH) {
        this.title = title;
        this.wantW = wantW;
        this.wantH = wantH;
    }

    final void open(PanelTab tab, Bounds content) {
        this.tab = tab;
        layout(content);
    }

    final void layout(Bounds content) {
        // Keeps a 4 px margin on each side when the content area is smaller than asked. For
        // example, wantW 300 in a 200 wide area gives w 192 and x offset 4.
        int w = Math.min(wantW, content.w() - 8);
        int h = Math.min(wantH, content.h() - 8);
        box = new Bounds(content.x() + (content.w() - w) / 2, content.y() + (content.h() - h) / 2, w, h);

        // Cleared first so that refresh() can rerun this without stacking a second close button or
        // duplicate fields.
        widgets.clear();
        widgets.add(new IconButton(box.right() - 13, box.y() + 2, 10, 10, IconButton.Glyph.CLOSE, class_2561.method_43471("window.dorlafen.close"), this::close));
        // This inner rectangle must match the one render() passes to draw(), or fields and static
        // content drift apart.
        build(new Bounds(box.x() + 5, box.y() + TITLE_H + 3, box.w() - 10, box.h() - TITLE_H - 7));
    }

    /** Lay the dialog out again against the tab's current bounds. */
    protected final void refresh() {
        // Only valid after open(), which sets tab.
        layout(tab.bounds);
    }

    /** Lay out any fields and rows inside the box. */
    protected abstract void build(Bounds content);

    /** Draw static content beneath the widgets. */
    protected void draw(class_332 g, Bounds content, int mouseX, int mouseY) {
    }

    // ---- host contract ----

    final void render(class_332 g, int mouseX, int mouseY, float delta) {
        g.method_25294(box.x(), box.y(), box.right(), box.bottom(), Theme.PANEL);
        g.method_25294(box.x(), box.y(), box.right(), box.y() + TITLE_H, Theme.BAR);
        g.method_49601(box.x(), box.y(), box.w(), box.h(), Theme.BORDER);
        g.method_51433(PanelTab.font(), PanelTab.fit(title.getString(), box.w() - 22), box.x() + 5, box.y() + 3, Theme.TEXT, false);

        // Same inner rectangle as in layout(); keep the two in step.
        Bounds in = new Bounds(box.x() + 5, box.y() + TITLE_H + 3, box.w() - 10, box.h() - TITLE_H - 7);
        draw(g, in, mouseX, mouseY);
        widgets.render(g, mouseX, mouseY, delta);

        if (status != null) {
            List<class_5481> lines = PanelTab.font().method_1728(status, in.w());
            int shown = Math.min(STATUS_LINES, lines.size());
            // Shown lines are stacked upward from the bottom edge of the inner area.
            int top = in.bottom() - shown * 9;
            for (int i = 0; i < shown; i++) {
                g.method_51430(PanelTab.font(), lines.get(i), in.x(), top + i * 9, statusColour, false);
            }
            // The full text appears as a tooltip only when lines were dropped and the pointer is
            // over the shown lines.
            if (lines.size() > shown && mouseY >= top && mouseY < in.bottom() && mouseX >= in.x() && mouseX < in.right()) {
                DeferredTooltips.text(PanelTab.font(), class_7919.method_47406(class_310.method_1551(), status), mouseX, mouseY);
            }
        }
    }

    boolean mouseClicked(MouseButtonEvent e, boolean doubled) {
        // The outside click only closes the dialog and is still consumed, so nothing behind it
        // reacts.
        if (!box.contains(e.x(), e.y())) {
            close();
            return true;
        }
        // The widgets' result is ignored; every click inside the box is consumed.
        widgets.mouseClicked(e, doubled);
        return true;
    }

    boolean keyPressed(KeyEvent e) {
        if (widgets.keyPressed(e)) {
            return true;
        }
        // Enter reaches confirm() only when no widget used the key.
        return e.isConfirmation() && confirm();
    }

    /**
     * The dialog's primary action, from Enter.  {@code false} when it has none.
     */
    protected boolean confirm() {
        return false;
    }

    /** Per-frame work that is not input. */
    void tick() {
    }

    protected final void close() {
        tab.closeDialog();
    }

    protected final void status(class_2561 text, int colour) {
        status = text;
        statusColour = colour;
    }
}
