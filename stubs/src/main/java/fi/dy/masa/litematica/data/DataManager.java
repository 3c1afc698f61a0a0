package fi.dy.masa.litematica.data;

import java.io.File;
import standin.Host;

/** Stand-in for Litematica's data manager: its schematics folder and its placement manager. */
public final class DataManager {
    private static final ImpliedPlacementManager PLACEMENTS = new ImpliedPlacementManager();

    private DataManager() {
    }

    /** {@code <game folder>/schematics}. */
    public static File getSchematicsBaseDirectory() {
        return Host.gameDir.resolve("schematics").toFile();
    }

    public static ImpliedPlacementManager getSchematicPlacementManager() {
        return PLACEMENTS;
    }
}
