package net.minecraft;

/** Stand-in for the game's feature-flag constants. */
public class class_7701 {
    public static final ImpliedFeatureManager field_40180 = new ImpliedFeatureManager();

    private class_7701() {
    }
}
