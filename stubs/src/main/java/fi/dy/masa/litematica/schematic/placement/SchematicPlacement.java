package fi.dy.masa.litematica.schematic.placement;

import fi.dy.masa.litematica.data.ImpliedSchematic;
import net.minecraft.class_2338;

/** Stand-in for Litematica's schematic placement: a loaded schematic put at an origin under a name. */
public class SchematicPlacement {
    private final ImpliedSchematic schematic;
    private final class_2338 origin;
    private final String name;

    protected SchematicPlacement(ImpliedSchematic schematic, class_2338 origin, String name) {
        this.schematic = schematic;
        this.origin = origin;
        this.name = name;
    }

    /** Stand-in only: {@code enabled} and {@code rendered} are ignored. */
    public static SchematicPlacement createFor(ImpliedSchematic schematic, class_2338 origin, String name, boolean enabled,
            boolean rendered) {
        return new SchematicPlacement(schematic, origin, name);
    }

    /** E.g. {@code "wall" at 10,64,-3, size 5x1x4, from wall.litematic (schematic "wall")}. */
    @Override
    public String toString() {
        return "\"" + name + "\" at " + origin.method_10263() + "," + origin.method_10264() + "," + origin.method_10260()
                + ", size " + schematic.sizeText() + ", from " + schematic.file().getName()
                + " (schematic \"" + schematic.name() + "\")";
    }
}
