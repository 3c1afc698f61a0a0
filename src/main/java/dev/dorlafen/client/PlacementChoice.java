package dev.dorlafen.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Where a Litematica placement is put. */
@Environment(EnvType.CLIENT)
public enum PlacementChoice {
    /**
     * Saved by name() and read back by exact name, so renaming a constant loses saved choices.
     */
    LOOKING_AT,
    PLAYER
}
