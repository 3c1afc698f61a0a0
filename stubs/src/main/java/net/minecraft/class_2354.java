package net.minecraft;

/** Stand-in for the game's block class of a fence; the pack picks it by a block's kind or "class". */
public class class_2354 extends class_2248 {
    public class_2354(Def def) {
        super(def);
    }
}
