package net.minecraft;

import java.util.List;

/**
 * Stand-in for the game's GUI widget: position, size, message, active/visible, hover (set while rendering),
 * focus and an optional tooltip drawn at the end of the frame. A left click on an active widget calls
 * {@link #onClick}. Narration is not spoken here.
 */
public abstract class class_339 implements class_364 {
    /** Active: takes clicks. */
    public boolean field_22763 = true;
    /** Visible: drawn and clickable. */
    public boolean field_22764 = true;
    /** Width. */
    protected int field_22758;
    /** Height. */
    protected int field_22759;
    private int x, y;
    class_2561 message;
    private boolean hovered, focused;
    private class_7919 tooltip;

    public class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        field_22758 = width;
        field_22759 = height;
        this.message = message;
    }

    protected class_339() {
        this(0, 0, 0, 0, class_2561.method_43473());
    }

    public int method_46426() {
        return x;
    }

    public int method_46427() {
        return y;
    }

    public void method_46419(int y) {
        this.y = y;
    }

    /** Right edge. */
    public int method_55442() {
        return x + field_22758;
    }

    /** Bottom edge. */
    public int method_55443() {
        return y + field_22759;
    }

    public int method_25368() {
        return field_22758;
    }

    /** Draws the widget when visible; it counts as hovered when the pointer is on it and inside the scissor. */
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        if (!field_22764) return;
        hovered = g.method_58135(mouseX, mouseY) && within(mouseX, mouseY);
        method_48579(g, mouseX, mouseY, delta);
        if (hovered && tooltip != null) g.deferTooltip(class_310.method_1551().field_1772, tooltip.lines(), mouseX, mouseY);
    }

    boolean within(double px, double py) {
        return px >= x && py >= y && px < x + field_22758 && py < y + field_22759;
    }

    @Override
    public boolean method_25405(double px, double py) {
        return field_22763 && field_22764 && within(px, py);
    }

    @Override
    public boolean method_25402(double px, double py, int button) {
        if (button != 0 || !method_25405(px, py)) return false;
        onClick(px, py);
        return true;
    }

    /** A left click on the active widget. */
    void onClick(double px, double py) {
    }

    /** The click sound: no sound is played here. */
    public void method_25354(ImpliedSoundManager sounds) {
    }

    /** Sets the tooltip (null for none). */
    public void method_47400(class_7919 tooltip) {
        this.tooltip = tooltip;
    }

    public class_2561 method_25369() {
        return message;
    }

    public boolean method_49606() {
        return hovered;
    }

    @Override
    public boolean method_25370() {
        return focused;
    }

    @Override
    public void method_25365(boolean focused) {
        this.focused = focused;
    }

    protected abstract void method_48579(class_332 g, int mouseX, int mouseY, float delta);

    protected abstract void method_47399(class_6382 output);

    /** Default narration: nothing is spoken. */
    protected void method_37021(class_6382 output) {
    }

    /** A plain button look: grey face (lighter when hovered, dark when inactive), frame (white when hovered), centred label. */
    void drawButton(class_332 g) {
        class_327 font = class_310.method_1551().field_1772;
        int face = !field_22763 ? 0xFF383838 : hovered ? 0xFF7A7AA8 : 0xFF6A6A6A;
        g.method_25294(x, y, x + field_22758, y + field_22759, face);
        g.method_49601(x, y, field_22758, field_22759, hovered ? 0xFFFFFFFF : 0xFF000000);
        String label = font.method_27523(message.getString(), field_22758 - 6);
        g.method_51430(font, label.equals(message.getString()) ? class_5481.of(message)
                        : new class_5481.Line(List.of(new class_5481.Run(label, null))),
                x + (field_22758 - font.method_1727(label)) / 2, y + (field_22759 - 8) / 2,
                field_22763 ? 0xFFFFFFFF : 0xFFA0A0A0, true);
    }
}
