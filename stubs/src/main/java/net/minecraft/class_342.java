package net.minecraft;

import java.util.function.Consumer;

/**
 * Stand-in for the game's single-line text field: typing at the cursor (within the maximum length),
 * Backspace/Delete, Left/Right/Home/End, a click placing the cursor, a change listener called on every
 * change (setting the text included), a placeholder shown while empty and unfocused, an editable flag and
 * a text colour. It scrolls sideways to keep the cursor in view.
 */
public class class_342 extends class_339 {
    private final class_327 font;
    private String text = "";
    private int maxLength = 32;
    private int cursor;
    /** Index of the first character shown. */
    private int shown;
    private Consumer<String> listener;
    private class_2561 placeholder;
    private boolean editable = true;
    private int colour = 0xE0E0E0;

    public class_342(class_327 font, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    /** Sets the maximum length, cutting the text if it is longer. */
    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) set(text.substring(0, maxLength), Math.min(cursor, maxLength));
    }

    /** Sets the text (cut to the maximum length); the cursor goes to its end. */
    public void method_1852(String text) {
        String t = text.length() > maxLength ? text.substring(0, maxLength) : text;
        set(t, t.length());
    }

    public void method_1863(Consumer<String> listener) {
        this.listener = listener;
    }

    public void method_47404(class_2561 placeholder) {
        this.placeholder = placeholder;
    }

    public void method_1888(boolean editable) {
        this.editable = editable;
    }

    /** Text colour (0xRRGGBB or ARGB). */
    public void method_1868(int colour) {
        this.colour = colour;
    }

    private void set(String t, int at) {
        text = t;
        cursor = at;
        if (listener != null) listener.accept(text);
    }

    /** Visible, focused and editable: keys and characters go to the field. */
    private boolean typing() {
        return field_22764 && method_25370() && editable;
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (!typing() || chr < ' ' || chr == 127 || chr == '§') return false;
        if (text.length() < maxLength) set(text.substring(0, cursor) + chr + text.substring(cursor), cursor + 1);
        return true;
    }

    @Override
    public boolean method_25404(int key, int scancode, int modifiers) {
        if (!typing()) return false;
        switch (key) {
            case 259 -> { if (cursor > 0) set(text.substring(0, cursor - 1) + text.substring(cursor), cursor - 1); }
            case 261 -> { if (cursor < text.length()) set(text.substring(0, cursor) + text.substring(cursor + 1), cursor); }
            case 263 -> cursor = Math.max(0, cursor - 1);
            case 262 -> cursor = Math.min(text.length(), cursor + 1);
            case 268 -> cursor = 0;
            case 269 -> cursor = text.length();
            default -> { return false; }
        }
        return true;
    }

    /** The click puts the cursor at the nearest character boundary left of the pointer. */
    @Override
    void onClick(double px, double py) {
        int rel = (int) Math.floor(px) - (method_46426() + 4);
        cursor = Math.min(text.length(), shown + font.method_27523(text.substring(Math.min(shown, text.length())), rel).length());
    }

    @Override
    protected void method_48579(class_332 g, int mouseX, int mouseY, float delta) {
        int x = method_46426(), y = method_46427(), w = field_22758, h = field_22759;
        boolean focused = method_25370();
        g.method_25294(x, y, x + w, y + h, focused ? 0xFFFFFFFF : 0xFFA0A0A0);
        g.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, 0xFF000000);
        int inner = w - 8, tx = x + 4, ty = y + (h - 8) / 2;
        shown = Math.min(Math.min(shown, cursor), text.length());
        while (font.method_1727(text.substring(shown, cursor)) > inner) shown++;
        if (text.isEmpty() && placeholder != null && !focused) {
            g.method_51439(font, placeholder, tx, ty, 0xFF808080, true);
        } else {
            g.method_51433(font, font.method_27523(text.substring(shown), inner), tx, ty, editable ? colour : 0x707070, true);
        }
        if (focused && editable) {
            int cx = tx + font.method_1727(text.substring(shown, cursor));
            g.method_25294(cx, ty - 1, cx + 1, ty + 9, 0xFFD0D0D0);
        }
    }

    @Override
    protected void method_47399(class_6382 output) {
    }
}
