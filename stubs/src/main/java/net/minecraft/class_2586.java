package net.minecraft;

/** Stand-in for the game's block entity; the stand-in world holds none. */
public class class_2586 {
    protected class_2586() {
    }
}
