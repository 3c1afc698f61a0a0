package fi.dy.masa.litematica.data;

import fi.dy.masa.litematica.schematic.placement.SchematicPlacement;
import standin.Host;

/** Stand-in for Litematica's placement manager: prints the placements added and selected. */
public class ImpliedPlacementManager {
    /** Adds the placement; {@code printMessage} says whether to tell the user. */
    public void addSchematicPlacement(SchematicPlacement placement, boolean printMessage) {
        if (printMessage) {
            Host.out("placement", "added " + placement);
        }
    }

    public void setSelectedSchematicPlacement(SchematicPlacement placement) {
        Host.out("placement", "selected " + placement);
    }
}
