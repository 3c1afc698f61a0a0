package net.minecraft;

import standin.Lang;

/** Stand-in for the game's translatable text content: a key translated through {@link Lang}, with {@code %s} arguments. */
public class class_2588 implements ImpliedTextContent {
    private final String key;
    private final Object[] args;

    public class_2588(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    /** The translation key. */
    public String method_11022() {
        return key;
    }

    @Override
    public String resolve() {
        String pattern = Lang.translate(key);
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length()) {
                out.append(c);
                continue;
            }
            // "%%" is a percent sign, "%s" the next argument, "%2$s" the second one.
            int j = i + 1;
            while (j < pattern.length() && Character.isDigit(pattern.charAt(j))) j++;
            if (pattern.charAt(i + 1) == '%') {
                out.append('%');
                i++;
            } else if (j == i + 1 && pattern.charAt(j) == 's') {
                out.append(arg(next++));
                i = j;
            } else if (j > i + 1 && pattern.startsWith("$s", j)) {
                out.append(arg(Integer.parseInt(pattern.substring(i + 1, j)) - 1));
                i = j + 1;
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    private String arg(int index) {
        if (index < 0 || index >= args.length) return "";
        Object a = args[index];
        // Text arguments are flattened to their plain string here, while the game keeps each
        // argument's own style inside the translated text.
        return a instanceof class_2561 text ? text.getString() : String.valueOf(a);
    }
}
