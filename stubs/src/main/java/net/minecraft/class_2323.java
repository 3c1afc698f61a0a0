package net.minecraft;

/** Stand-in for the game's block class of a door; the pack picks it by a block's kind or "class". */
public class class_2323 extends class_2248 {
    public class_2323(Def def) {
        super(def);
    }
}
