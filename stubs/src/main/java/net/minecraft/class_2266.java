package net.minecraft;

/** Stand-in for the game's block class of a plant (the mod's PLANT rule); the pack picks it by a block's kind or "class". */
public class class_2266 extends class_2248 {
    public class_2266(Def def) {
        super(def);
    }
}
