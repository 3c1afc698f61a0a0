package net.minecraft;

/** Stand-in for the game's marker of a block with a block entity (no block in the stand-in has one). */
public interface class_2343 {
}
