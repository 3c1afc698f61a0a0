package net.minecraft;

/** Stand-in for the game's block class of a block the mod's kind rules leave to its light and shape; the pack picks it by a block's kind or "class". */
public class class_9009 extends class_2248 {
    public class_9009(Def def) {
        super(def);
    }
}
