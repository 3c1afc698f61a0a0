package net.minecraft;

/** Stand-in for the game's command registry access (handed to command registration; nothing reads it). */
public interface class_7157 {
}
