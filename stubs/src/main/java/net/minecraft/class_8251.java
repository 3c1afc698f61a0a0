package net.minecraft;

/** Stand-in for the game's vertex sorter (a token for the projection call). */
public class class_8251 {
    public static final class_8251 field_43360 = new class_8251();

    protected class_8251() { }
}
