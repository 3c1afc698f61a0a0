package net.fabricmc.fabric.api.resource;

import net.minecraft.class_2960;

/** Stand-in for Fabric API's reload listener with an identifier. */
public interface IdentifiableResourceReloadListener {
    class_2960 getFabricId();
}
