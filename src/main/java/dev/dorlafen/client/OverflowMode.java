package dev.dorlafen.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** The choices for the hotbar overflow setting. */
@Environment(EnvType.CLIENT)
public enum OverflowMode {
    /**
     * Saved by name() and read back by exact name, so renaming a constant loses saved choices.
     */
    NEVER,
    WHEN_FULL,
    ALWAYS
}
