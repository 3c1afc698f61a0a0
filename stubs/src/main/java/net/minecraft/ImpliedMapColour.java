package net.minecraft;

/** Stand-in for the game's map colour of a block (RGB in field_16011). */
public class ImpliedMapColour {
    public final int field_16011;

    ImpliedMapColour(int rgb) {
        this.field_16011 = rgb;
    }
}
