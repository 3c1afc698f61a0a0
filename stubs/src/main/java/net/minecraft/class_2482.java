package net.minecraft;

/** Stand-in for the game's block class of a slab; the pack picks it by a block's kind or "class". */
public class class_2482 extends class_2248 {
    public class_2482(Def def) {
        super(def);
    }
}
