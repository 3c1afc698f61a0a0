package net.minecraft;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the game's key-binding list: rows 20 tall, a heading before each category, then its bindings
 * (name and bound key), sorted as the bindings sort; it scrolls with the wheel or a set amount. A click on a
 * binding's key box selects that binding for the screen to rebind.
 */
public class class_459 implements class_364 {
    private static final int ROW = 20;
    private final class_327 font;
    /** A category key (String) or a binding per row. */
    private final List<Object> rows = new ArrayList<>();
    private final int x, y, w, h;
    private double scroll;
    /** The binding whose key box was clicked, waiting for its new key; null when none. */
    class_304 selected;

    class_459(class_327 font, class_304[] bindings, int x, int y, int w, int h) {
        this.font = font;
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        class_304[] sorted = bindings.clone();
        Arrays.sort(sorted);
        String category = null;
        for (class_304 b : sorted) {
            if (!b.method_1423().equals(category)) rows.add(category = b.method_1423());
            rows.add(b);
        }
    }

    private int maxScroll() {
        return Math.max(0, rows.size() * ROW - h + 4);
    }

    /** Sets the scroll amount, kept within the list. */
    public void method_25307(double amount) {
        scroll = Math.clamp(amount, 0, maxScroll());
    }

    @Override
    public boolean method_25405(double px, double py) {
        return px >= x && py >= y && px < x + w && py < y + h;
    }

    /** A left click on a binding's key box selects it. */
    @Override
    public boolean method_25402(double px, double py, int button) {
        if (button != 0 || !method_25405(px, py)) return false;
        int i = (int) Math.floor((py - y - 4 + scroll) / ROW), cx = x + w / 2;
        if (i < 0 || i >= rows.size() || !(rows.get(i) instanceof class_304 b) || px < cx + 40 || px >= cx + 150) return false;
        selected = b;
        return true;
    }

    @Override
    public boolean method_25401(double px, double py, double horizontal, double vertical) {
        method_25307(scroll - vertical * ROW / 2);
        return true;
    }

    void render(class_332 g, int mouseX, int mouseY) {
        g.method_25294(x, y, x + w, y + h, 0x80000000);
        g.method_44379(x, y, x + w, y + h);
        int cx = x + w / 2;
        for (int i = 0; i < rows.size(); i++) {
            int ry = y + 4 + i * ROW - (int) scroll;
            if (ry + ROW < y || ry > y + h) continue;
            if (rows.get(i) instanceof String category) {
                g.method_27534(font, class_2561.method_43471(category), cx, ry + 6, 0xFFFFFFFF);
            } else {
                class_304 b = (class_304) rows.get(i);
                g.method_51439(font, class_2561.method_43471(b.translationKey()), cx - 150, ry + 6, 0xFFFFFFFF, false);
                g.method_25294(cx + 40, ry, cx + 150, ry + ROW - 2, 0xFF6A6A6A);
                g.method_49601(cx + 40, ry, 110, ROW - 2, 0xFF000000);
                class_2561 key = b == selected ? class_2561.method_43470("> " + b.method_16007().getString() + " <") : b.method_16007();
                g.method_27534(font, key, cx + 95, ry + 5, b == selected ? 0xFFFFFF55 : 0xFFFFFFFF);
            }
        }
        g.method_44380();
    }
}
