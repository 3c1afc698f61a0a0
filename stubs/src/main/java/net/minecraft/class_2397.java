package net.minecraft;

/** Stand-in for the game's block class of leaves; the pack picks it by a block's kind or "class". */
public class class_2397 extends class_2248 {
    public class_2397(Def def) {
        super(def);
    }
}
