package net.fabricmc.fabric.api.resource;

import net.minecraft.class_4013;

/** Stand-in for Fabric API's synchronous reload listener with an identifier. */
public interface SimpleSynchronousResourceReloadListener extends IdentifiableResourceReloadListener, class_4013 {
}
