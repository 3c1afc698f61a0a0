package net.minecraft;

/** Stand-in for the game's narration output (narration is not spoken here). */
public interface class_6382 {
}
