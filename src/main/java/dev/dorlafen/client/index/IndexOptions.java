/*
 * Gathers the mod's current settings into one immutable record, so a build works from fixed values
 * even if the settings change while it runs.
 */
package dev.dorlafen.client.index;

import dev.dorlafen.client.ModSettings;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** The settings a build reads, snapshotted from {@link ModSettings}. */
@Environment(EnvType.CLIENT)
public record IndexOptions(boolean technical, boolean statesSeparately,
        int statesCap, boolean animatedAverage, String cacheFolder, boolean rebuildOnReload) {

    /**
     * Reads each static setting once, in component order; call it again to see later changes.
     */
    public static IndexOptions current() {
        return new IndexOptions(ModSettings.technicalBlocks, ModSettings.statesSeparately,
                ModSettings.statesCap, ModSettings.animatedAveraging, ModSettings.cacheFolder,
                ModSettings.rebuildOnReload);
    }
}
