package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_332;
import net.minecraft.class_9779;

/** Stand-in for Fabric API's HUD callback: called after the in-game HUD is drawn each frame. */
public interface HudRenderCallback {
    Event<HudRenderCallback> EVENT = new Event<>(all -> (g, ticks) -> all.forEach(l -> l.onHudRender(g, ticks)));

    void onHudRender(class_332 drawContext, class_9779 tickCounter);
}
