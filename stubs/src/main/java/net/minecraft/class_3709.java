package net.minecraft;

/** Stand-in for the game's marker of a block drawn by its block entity as well as its model (none in the stand-in). */
public interface class_3709 {
}
