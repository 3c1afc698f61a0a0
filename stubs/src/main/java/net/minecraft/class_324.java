package net.minecraft;

/**
 * Stand-in for the game's block colours: a tinted block's faces (tint index 0) take its tint, read from
 * the biome at the position through the view (a fixed tint ignores the biome).
 */
public class class_324 {
    public int method_1697(class_2680 state, class_1920 view, class_2338 pos, int tintIndex) {
        class_6539 tint = state.method_26204().def.tint();
        if (tint == null || tintIndex != 0) return -1;
        return view == null || pos == null ? -1 : view.method_23752(pos, tint);
    }
}
