package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the game's ordered text line (one wrapped line): runs of text, each with its colour. */
public interface class_5481 {
    /** The line's runs in order. */
    List<Run> runs();

    /** A piece of text with its colour (0xRRGGBB), or null for the colour it is drawn with. */
    record Run(String text, Integer rgb) {
    }

    /** A line made of runs. */
    record Line(List<Run> runs) implements class_5481 {
    }

    /** The text as one line of runs, colours resolved through its siblings. */
    static class_5481 of(class_2561 text) {
        List<Run> out = new ArrayList<>();
        flatten(text, null, out);
        return new Line(out);
    }

    private static void flatten(class_2561 text, Integer inherited, List<Run> out) {
        if (text instanceof class_5250.Impl t) {
            Integer rgb = t.rgb != null ? t.rgb : inherited;
            String own = t.content.resolve();
            if (!own.isEmpty()) out.add(new Run(own, rgb));
            for (class_2561 s : t.siblings) flatten(s, rgb, out);
        } else {
            out.add(new Run(text.getString(), inherited));
        }
    }
}
