package net.minecraft;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game's font / text renderer: an AWT sans-serif font at 8 GUI pixels, lines 9 tall. Each
 * character advances by a whole number of GUI pixels, so measuring and drawing agree exactly.
 */
public class class_327 {
    /** Line height. */
    public int field_2000 = 9;
    /** Baseline below a line's top. */
    static final int ASCENT = 7;

    private final Font awt = new Font(Font.SANS_SERIF, Font.PLAIN, 8);
    private final FontRenderContext frc = new FontRenderContext(null, true, true);
    private final Map<Character, Integer> advances = new HashMap<>();

    public class_327() { }

    int advance(char c) {
        return advances.computeIfAbsent(c, k -> (int) Math.round(awt.getStringBounds(String.valueOf(k), frc).getWidth()));
    }

    /** Width of a text. */
    public int method_27525(class_2561 text) {
        return method_1727(text.getString());
    }

    /** Width of a string. */
    public int method_1727(String text) {
        int w = 0;
        for (int i = 0; i < text.length(); i++) w += advance(text.charAt(i));
        return w;
    }

    /** The longest start of the string that fits in the width. */
    public String method_27523(String text, int width) {
        return method_27524(text, width, false);
    }

    /** The longest start (or, backwards, end) of the string that fits in the width. */
    public String method_27524(String text, int width, boolean backwards) {
        int w = 0, n = 0;
        for (; n < text.length(); n++) {
            w += advance(text.charAt(backwards ? text.length() - 1 - n : n));
            if (w > width) break;
        }
        return backwards ? text.substring(text.length() - n) : text.substring(0, n);
    }

    /** The text wrapped to the width: breaks at spaces (inside over-long words if needed) and at new lines. */
    public List<class_5481> method_1728(class_2561 text, int width) {
        // One colour per character, so lines can be cut anywhere and regrouped into runs.
        StringBuilder chars = new StringBuilder();
        List<Integer> colours = new ArrayList<>();
        for (class_5481.Run run : class_5481.of(text).runs()) {
            chars.append(run.text());
            for (int i = 0; i < run.text().length(); i++) colours.add(run.rgb());
        }
        List<class_5481> lines = new ArrayList<>();
        int start = 0, lastSpace = -1, w = 0;
        for (int i = 0; i <= chars.length(); i++) {
            char c = i < chars.length() ? chars.charAt(i) : '\n';
            if (c == '\n') {
                lines.add(line(chars, colours, start, i));
                start = i + 1;
                lastSpace = -1;
                w = 0;
                continue;
            }
            w += advance(c);
            if (w > width && i > start) {
                int end = lastSpace > start ? lastSpace : i;
                lines.add(line(chars, colours, start, end));
                start = end == lastSpace ? end + 1 : end;
                lastSpace = -1;
                w = method_1727(chars.substring(start, i + 1));
            }
            if (c == ' ') lastSpace = i;
        }
        return lines;
    }

    private static class_5481 line(CharSequence chars, List<Integer> colours, int from, int to) {
        List<class_5481.Run> runs = new ArrayList<>();
        for (int i = from; i < to; ) {
            int j = i;
            while (j < to && java.util.Objects.equals(colours.get(j), colours.get(i))) j++;
            runs.add(new class_5481.Run(chars.subSequence(i, j).toString(), colours.get(i)));
            i = j;
        }
        return new class_5481.Line(runs);
    }

    /** Draws a string with its top-left at (x, y) in the graphics' user space; returns the end x. */
    int draw(Graphics2D g, String text, int x, int y, int argb) {
        g.setFont(awt);
        g.setColor(new Color(argb, true));
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c != ' ') g.drawString(String.valueOf(c), (float) x, (float) (y + ASCENT));
            x += advance(c);
        }
        return x;
    }
}
