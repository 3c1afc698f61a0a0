package net.minecraft;

/** Stand-in for the game's empty block view (the stand-in's shapes do not depend on the view). */
public class class_2682 {
    public static final class_2682 field_12294 = new class_2682();

    private class_2682() {
    }
}
