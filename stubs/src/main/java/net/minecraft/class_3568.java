package net.minecraft;

/** Stand-in for the game's lighting provider; the stand-in world has no light data. */
public class class_3568 {
    protected class_3568() {
    }
}
