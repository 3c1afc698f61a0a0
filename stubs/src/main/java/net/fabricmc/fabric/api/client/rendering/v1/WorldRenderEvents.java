package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;

/** Stand-in for Fabric API's world-render events: only the stage after entities. */
public final class WorldRenderEvents {
    private WorldRenderEvents() { }

    public static final Event<AfterEntities> AFTER_ENTITIES =
        new Event<>(all -> context -> all.forEach(l -> l.afterEntities(context)));

    public interface AfterEntities {
        void afterEntities(WorldRenderContext context);
    }
}
