package net.minecraft;

/** Stand-in for the game's block class of glass; the pack picks it by a block's kind or "class". */
public class class_8923 extends class_2248 {
    public class_8923(Def def) {
        super(def);
    }
}
