package fi.dy.masa.litematica.data;

import fi.dy.masa.litematica.schematic.placement.SchematicPlacement;
import java.util.ArrayList;
import java.util.List;
import standin.Host;

/** Stand-in for Litematica's placement manager: records the placements and the selected one, and prints them. */
public class ImpliedPlacementManager {
    private final List<SchematicPlacement> placements = new ArrayList<>();
    private SchematicPlacement selected;

    /** Adds the placement; {@code printMessage} says whether to tell the user. */
    public void addSchematicPlacement(SchematicPlacement placement, boolean printMessage) {
        placements.add(placement);
        if (printMessage) {
            Host.out("placement", "added " + placement);
        }
    }

    public void setSelectedSchematicPlacement(SchematicPlacement placement) {
        selected = placement;
        Host.out("placement", "selected " + placement);
    }

    public List<SchematicPlacement> getAllSchematicPlacements() {
        return List.copyOf(placements);
    }

    public SchematicPlacement getSelectedSchematicPlacement() {
        return selected;
    }
}
