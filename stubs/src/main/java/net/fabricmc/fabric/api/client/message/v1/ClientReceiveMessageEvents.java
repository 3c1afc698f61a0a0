package net.fabricmc.fabric.api.client.message.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2561;

/** Stand-in for Fabric API's incoming-message events: only the filter for game (system) messages. */
public final class ClientReceiveMessageEvents {
    private ClientReceiveMessageEvents() { }

    /** A message is shown only when every listener allows it. */
    public static final Event<AllowGame> ALLOW_GAME =
        new Event<>(all -> (message, overlay) -> all.stream().allMatch(l -> l.allowReceiveGameMessage(message, overlay)));

    public interface AllowGame {
        boolean allowReceiveGameMessage(class_2561 message, boolean overlay);
    }
}
