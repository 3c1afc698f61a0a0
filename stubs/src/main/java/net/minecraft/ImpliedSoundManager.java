package net.minecraft;

/** Stand-in for the game's sound manager (result of class_310.method_1483()); no sound is played. */
public class ImpliedSoundManager {
    public ImpliedSoundManager() { }
}
