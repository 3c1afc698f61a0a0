package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import standin.Lang;

/**
 * Stand-in for the game's key binding: its translation key, input kind, bound code and category, and
 * a queue of presses made while no screen was open ({@link #method_1436} consumes one). Sorted by
 * category, then by translated name.
 */
public class class_304 implements Comparable<class_304> {
    /** GLFW key codes by name (letters, digits and F-keys are computed). */
    private static final Map<String, Integer> NAMED = new LinkedHashMap<>();
    static {
        String[] names = {"space:32", "apostrophe:39", "comma:44", "minus:45", "period:46", "slash:47",
            "semicolon:59", "equal:61", "left_bracket:91", "backslash:92", "right_bracket:93", "grave:96",
            "escape:256", "enter:257", "tab:258", "backspace:259", "insert:260", "delete:261", "right:262",
            "left:263", "down:264", "up:265", "page_up:266", "page_down:267", "home:268", "end:269",
            "left_shift:340", "left_control:341", "left_alt:342", "right_shift:344", "right_control:345",
            "right_alt:346"};
        for (String n : names) NAMED.put(n.substring(0, n.indexOf(':')), Integer.parseInt(n.substring(n.indexOf(':') + 1)));
    }

    private final String translationKey;
    private class_3675.class_307 type;
    private int code;
    private final String category;
    private int presses;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
        this.type = type;
        this.code = code;
        this.category = category;
    }

    /** Consumes one queued press; false when none is left. */
    public boolean method_1436() {
        if (presses == 0) return false;
        presses--;
        return true;
    }

    public boolean method_1433(int button) { return type == class_3675.class_307.field_1672 && code == button; }

    public boolean method_1417(int keyCode, int scanCode) {
        return type == class_3675.class_307.field_1668 && code != -1 && code == keyCode;
    }

    /** The bound key's name. */
    public class_2561 method_16007() {
        return class_2561.method_43470(type == class_3675.class_307.field_1672 ? "Button " + (code + 1) : keyName(code));
    }

    public String method_1423() { return category; }

    public int compareTo(class_304 o) {
        int c = category.compareTo(o.category);
        return c != 0 ? c : Lang.translate(translationKey).compareTo(Lang.translate(o.translationKey));
    }

    /** Stand-in only: the translation key. */
    public String translationKey() { return translationKey; }

    /** Stand-in only: the bound key code (-1 when unbound). */
    public int code() { return code; }

    /** Stand-in only: binds another key or mouse button, as the key-binds screen does when the player rebinds. */
    public void bind(class_3675.class_307 type, int code) {
        this.type = type;
        this.code = code;
    }

    /** Stand-in only: queues one press, as the game does for a key pressed while no screen is open. */
    public void press() { presses++; }

    /** Stand-in only: a GLFW key code from its name ("c", "escape", "f3", "left_shift") or number; -1 when unknown. */
    public static int keyCode(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.matches("-?\\d{2,}")) return Integer.parseInt(n);
        if (n.matches("[a-z0-9]")) return Character.toUpperCase(n.charAt(0));
        if (n.matches("f\\d{1,2}")) return 289 + Integer.parseInt(n.substring(1));
        return NAMED.getOrDefault(n, -1);
    }

    /** Stand-in only: the display name of a GLFW key code. */
    public static String keyName(int code) {
        if (code == -1) return "Not bound";
        if (code >= 'A' && code <= 'Z' || code >= '0' && code <= '9') return String.valueOf((char) code);
        if (code >= 290 && code <= 314) return "F" + (code - 289);
        for (Map.Entry<String, Integer> e : NAMED.entrySet()) {
            if (e.getValue() == code) {
                String s = e.getKey().replace('_', ' ');
                return Character.toUpperCase(s.charAt(0)) + s.substring(1);
            }
        }
        return "Key " + code;
    }
}
