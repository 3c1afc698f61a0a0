package net.minecraft;

/** Stand-in for the game's input key (type of class_3675.field_16237): a key code. */
public class ImpliedKey {
    private final int code;

    public ImpliedKey(int code) {
        this.code = code;
    }

    /** The key code (-1 for the unbound key). */
    public int method_1444() {
        return code;
    }
}
