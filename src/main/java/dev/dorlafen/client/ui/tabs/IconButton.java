package dev.dorlafen.client.ui.tabs;

import dev.dorlafen.client.ui.Theme;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4264;
import net.minecraft.class_6382;
import net.minecraft.class_7919;

/**
 * A little square button drawn as a glyph rather than a word, with its name as the tooltip.
 *
 * <p>When disabled the whole button switches to the unavailable style and the glyph is drawn greyed.</p>
 */
@Environment(value = EnvType.CLIENT)
final class IconButton extends class_4264 {

    /** What the button shows, drawn as a shape. */
    @Environment(value = EnvType.CLIENT)
    enum Glyph { UP, DOWN, REMOVE, CLOSE, ADD }

    private final Glyph glyph;
    private final Runnable action;

    IconButton(int x, int y, int width, int height, Glyph glyph, class_2561 tip, Runnable action) {
        super(x, y, width, height, tip);
        this.glyph = glyph;
        this.action = action;
        // The tooltip shows the same text as the button's message.
        method_47400(class_7919.method_47407(tip));
    }

    @Override
    public void method_25306() {
        action.run();
    }

    @Override
    protected void method_48579(class_332 g, int mouseX, int mouseY, float tickDelta) {
        int x = method_46426(), y = method_46427();
        boolean danger = glyph == Glyph.CLOSE || glyph == Glyph.REMOVE;
        // A disabled button keeps the off colour even under the mouse, and only CLOSE and REMOVE
        // hover in the danger colour.
        int background = !field_22763 ? Theme.CONTROL_OFF
                : method_49606() ? (danger ? Theme.DANGER : Theme.CONTROL_HOVER) : Theme.CONTROL;
        g.method_25294(x, y, x + field_22758, y + field_22759, background);

        int ink = field_22763 ? Theme.TEXT : Theme.GREYED;
        int cx = x + field_22758 / 2, cy = y + field_22759 / 2;
        switch (glyph) {
            case UP, DOWN -> {
                // A three-row triangle, pointing up or down.
                boolean up = glyph == Glyph.UP;
                for (int row = 0; row < 3; row++) {
                    // UP rows are 1, 3 and 5 pixels wide at cy-2, cy-1 and cy. DOWN rows are 5, 3
                    // and 1 pixels wide at cy-1, cy and cy+1.
                    int half = up ? row : 2 - row;
                    int rowY = cy - 1 + row - (up ? 1 : 0);
                    g.method_25294(cx - half, rowY, cx + half + 1, rowY + 1, ink);
                }
            }
            case ADD -> {
                // The bar covers cx-3..cx+2 on row cy-1 and the stem covers cy-3..cy+1 in column
                // cx-1, so the cross sits one pixel up and left of the middle.
                g.method_25294(cx - 3, cy - 1, cx + 3, cy, ink);
                g.method_25294(cx - 1, cy - 3, cx, cy + 2, ink);
            }
            case REMOVE, CLOSE -> {
                // An X, one pixel thick.
                for (int i = -2; i <= 2; i++) {
                    // Two five-pixel diagonals cross at (cx, cy), and both draw the centre pixel.
                    g.method_25294(cx + i, cy + i, cx + i + 1, cy + i + 1, ink);
                    g.method_25294(cx + i, cy - i, cx + i + 1, cy - i + 1, ink);
                }
            }
        }
    }

    @Override
    protected void method_47399(class_6382 out) {
        method_37021(out);
    }
}
