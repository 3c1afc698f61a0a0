package net.minecraft;

/** Stand-in for the game's shared constants: the game version the stand-in host plays (1.21.1). */
public class class_155 {
    private static final ImpliedGameVersion VERSION = new ImpliedGameVersion("1.21.1", 3955);

    public static ImpliedGameVersion method_16673() { return VERSION; }
}
