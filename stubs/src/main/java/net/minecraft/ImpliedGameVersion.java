package net.minecraft;

/** Stand-in for the game's version record (result of class_155.method_16673()): its name and save (data) version. */
public class ImpliedGameVersion {
    private final String name;
    private final ImpliedSaveVersion save;

    ImpliedGameVersion(String name, int dataVersion) {
        this.name = name;
        this.save = new ImpliedSaveVersion(dataVersion);
    }

    public String method_48019() { return name; }
    public ImpliedSaveVersion method_37912() { return save; }
}
