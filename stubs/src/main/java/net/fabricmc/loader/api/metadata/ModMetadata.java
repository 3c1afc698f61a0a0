package net.fabricmc.loader.api.metadata;

import net.fabricmc.loader.api.Version;

/** Stand-in for the Fabric loader's mod metadata (from the mod's fabric.mod.json). */
public interface ModMetadata {
    String getId();

    Version getVersion();
}
