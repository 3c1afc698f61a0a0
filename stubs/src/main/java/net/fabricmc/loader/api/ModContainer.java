package net.fabricmc.loader.api;

import net.fabricmc.loader.api.metadata.ModMetadata;

/** Stand-in for the Fabric loader's loaded mod. */
public interface ModContainer {
    ModMetadata getMetadata();
}
