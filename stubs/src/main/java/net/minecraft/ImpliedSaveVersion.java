package net.minecraft;

/** Stand-in for the game's save version (result of ImpliedGameVersion.method_37912()): the data version number. */
public class ImpliedSaveVersion {
    private final int id;

    ImpliedSaveVersion(int id) { this.id = id; }

    public int method_38494() { return id; }
}
