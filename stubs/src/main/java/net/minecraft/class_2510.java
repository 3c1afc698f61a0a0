package net.minecraft;

/** Stand-in for the game's block class of stairs; the pack picks it by a block's kind or "class". */
public class class_2510 extends class_2248 {
    public class_2510(Def def) {
        super(def);
    }
}
