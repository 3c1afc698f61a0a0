package dev.dorlafen.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Which colour theme the UI uses. */
@Environment(EnvType.CLIENT)
public enum ThemeChoice {
    /**
     * Declaration order fixes ordinal() and values() order; reordering changes both.
     */
    DEFAULT,
    WARM,
    VANILLA,
    DARK,
    CUSTOM;

}
