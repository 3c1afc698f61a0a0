package net.minecraft;

/** Stand-in for the game's block class of a creative-only block (dragon-egg kind); the pack picks it by a block's kind or "class". */
public class class_2384 extends class_2248 {
    public class_2384(Def def) {
        super(def);
    }
}
