package dev.dorlafen.client.ui.tabs;

import dev.dorlafen.client.ui.Theme;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4264;
import net.minecraft.class_6382;

/**
 * A tool-row button: an item icon, optionally followed by its label, with a lit state shown by
 * an accent underline. A disabled button keeps its size and greys instead of collapsing.
 */
@Environment(EnvType.CLIENT)
final class ToolButton extends class_4264 {
    /** Icon size and button height. */
    static final int ICON = 16;

    private final class_1799 icon;
    private final boolean labelled;
    private final boolean lit;
    private final Runnable action;

    ToolButton(int x, int y, int w, class_1799 icon, class_2561 label, boolean labelled, boolean lit, Runnable action) {
        super(x, y, w, ICON, label);
        this.icon = icon;
        this.labelled = labelled;
        this.lit = lit;
        this.action = action;
    }

    /** What a button carrying {@code label} wants to be wide. */
    static int labelledWidth(class_2561 label) {
        // The icon, a 2-pixel gap matching the label's draw offset, the label's width, and 4
        // pixels of trailing space.
        return ICON + 2 + PanelTab.font().method_27525(label) + 4;
    }

    @Override
    public void method_25306() { action.run(); }

    @Override
    protected void method_48579(class_332 g, int mouseX, int mouseY, float delta) {
        int x = method_46426(), y = method_46427();
        // Disabled outranks hover, and hover outranks lit, in choosing the fill.
        g.method_25294(x, y, x + field_22758, y + field_22759,
            !field_22763 ? Theme.TOOL_OFF : method_49606() ? Theme.CONTROL_HOVER : lit ? Theme.TOOL_LIT : Theme.TOOL);
        // Drawn after the fill so the 1-pixel accent line on the bottom row stays visible.
        if (lit) g.method_25294(x, y + field_22759 - 1, x + field_22758, y + field_22759, Theme.ACCENT);
        g.method_51445(icon, x, y);
        // A disabled button washes its icon with a translucent off colour.
        if (!field_22763) {
            // The mask caps the alpha at 0xb0, about 69% for an opaque off colour, and covers only
            // the icon square, not the label.
            g.method_25294(x, y, x + ICON, y + field_22759, Theme.TOOL_OFF & 0xb0ffffff);
        }
        if (labelled) g.method_51439(PanelTab.font(), method_25369(), x + ICON + 2, y + 4, field_22763 ? Theme.TEXT : Theme.GREYED, false);
    }

    @Override
    protected void method_47399(class_6382 builder) { method_37021(builder); }
}
