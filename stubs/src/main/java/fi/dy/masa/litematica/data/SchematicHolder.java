package fi.dy.masa.litematica.data;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import net.minecraft.class_2487;
import net.minecraft.class_2497;
import net.minecraft.class_2507;
import net.minecraft.class_2520;

/**
 * Stand-in for Litematica's schematic cache: reads a {@code .litematic} file (gzip NBT with a Version,
 * Metadata holding Name and EnclosingSize, and Regions) on each call; it keeps nothing.
 */
public final class SchematicHolder {
    private static final SchematicHolder INSTANCE = new SchematicHolder();

    private SchematicHolder() {
    }

    public static SchematicHolder getInstance() {
        return INSTANCE;
    }

    /** The schematic in the file, or null when the file can't be read or isn't a litematic. */
    public ImpliedSchematic getOrLoad(File file) {
        class_2487 root;
        try (InputStream in = Files.newInputStream(file.toPath())) {
            root = class_2507.read(in);
        } catch (IOException | RuntimeException e) {
            return null;
        }
        if (!(root.get("Version") instanceof class_2497) || !(root.get("Regions") instanceof class_2487)
                || !(root.get("Metadata") instanceof class_2487 meta)
                || !(meta.get("Name") instanceof class_2520.Value name && name.type() == 8)
                || !(meta.get("EnclosingSize") instanceof class_2487 size)) {
            return null;
        }
        Integer x = intOf(size, "x");
        Integer y = intOf(size, "y");
        Integer z = intOf(size, "z");
        return x == null || y == null || z == null ? null : new ImpliedSchematic(file, (String) name.value(), x, y, z);
    }

    private static Integer intOf(class_2487 compound, String key) {
        return compound.get(key) instanceof class_2497 i ? i.value() : null;
    }
}
