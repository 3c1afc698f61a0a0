package net.minecraft;

/** Stand-in for the game's block class of a wall; the pack picks it by a block's kind or "class". */
public class class_2544 extends class_2248 {
    public class_2544(Def def) {
        super(def);
    }
}
