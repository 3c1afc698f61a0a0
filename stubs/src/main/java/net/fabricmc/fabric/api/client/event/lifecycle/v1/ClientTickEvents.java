package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;

/** Stand-in for Fabric API's client tick events: only the end of each client tick. */
public final class ClientTickEvents {
    private ClientTickEvents() { }

    public static final Event<EndTick> END_CLIENT_TICK = new Event<>(all -> client -> all.forEach(l -> l.onEndTick(client)));

    public interface EndTick {
        void onEndTick(class_310 client);
    }
}
