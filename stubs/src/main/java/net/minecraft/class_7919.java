package net.minecraft;

import java.util.List;

/** Stand-in for the game's widget tooltip: a text, wrapped to 170 GUI pixels when shown. */
public class class_7919 {
    private final class_2561 text;

    private class_7919(class_2561 text) {
        this.text = text;
    }

    /** A tooltip of the text. */
    public static class_7919 method_47407(class_2561 text) {
        return new class_7919(text);
    }

    /** The text wrapped into tooltip lines with the client's font. */
    public static List<class_5481> method_47406(class_310 client, class_2561 text) {
        return client.field_1772.method_1728(text, 170);
    }

    List<class_5481> lines() {
        return method_47406(class_310.method_1551(), text);
    }
}
