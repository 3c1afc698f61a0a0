package net.minecraft;

import standin.Host;

/** Stand-in for the game's keyboard handler (type of class_310.field_1774): the clipboard, which holds text. */
public class ImpliedKeyboard {
    private String clipboard = "";

    public void method_1455(String text) {
        clipboard = text;
        Host.out("clipboard", text);
    }

    public String method_1460() { return clipboard; }
}
