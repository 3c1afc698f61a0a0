package net.minecraft;

/** Stand-in for the game's block class of a plant (bush); the pack picks it by a block's kind or "class". */
public class class_2261 extends class_2248 {
    public class_2261(Def def) {
        super(def);
    }
}
