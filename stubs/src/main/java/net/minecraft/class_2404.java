package net.minecraft;

/** Stand-in for the game's block class of a fluid block; the pack picks it by a block's kind or "class". */
public class class_2404 extends class_2248 {
    public class_2404(Def def) {
        super(def);
    }
}
