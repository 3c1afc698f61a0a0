package net.minecraft;

/** Stand-in for the game's block class of a pane; the pack picks it by a block's kind or "class". */
public class class_2389 extends class_2248 {
    public class_2389(Def def) {
        super(def);
    }
}
