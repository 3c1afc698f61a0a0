package net.minecraft;

/** Stand-in for the game's render tick counter (handed to HUD callbacks; nothing reads it). */
public interface class_9779 {
}
