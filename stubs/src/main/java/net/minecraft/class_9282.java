package net.minecraft;

/** Stand-in for the game's dyed-colour component. */
public record class_9282(int rgb, boolean showInTooltip) {
}
