package dev.dorlafen.client.action;

import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Counts commands sent on the player's behalf so their success replies can be hidden, giving up after a timeout. */
@Environment(EnvType.CLIENT)
public final class CommandReplies {

    /** Translation keys of the success replies that get hidden. */
    static final Set<String> SUCCESS = Set.of(
            "commands.item.entity.replace.success.single.known_item",
            "commands.item.entity.replace.success.single",
            "commands.item.entity.set.success.single",
            "commands.give.success.single");

    /** Ticks without a matching reply before the replies still owed are given up on. */
    static final int TIMEOUT = 200;

    /**
     * awaiting counts replies still owed; idle counts ticks since the last send or hidden reply.
     */
    private int awaiting;
    private int idle;

    public void sent() {
        // Each send owes one reply and restarts the clock.
        awaiting++;
        idle = 0;
    }

    public void tick() {
        // Only a wait with a reply still owed runs the clock.
        if (awaiting > 0 && ++idle > TIMEOUT) {
            // On the 201st idle tick every owed reply is dropped at once.
            awaiting = 0;
        }
    }

    public int awaiting() {
        return awaiting;
    }

    /** True when this reply answers a command we sent; it is counted off. */
    public boolean hides(String key) {
        // Replies with other keys pass through even while replies are owed.
        if (awaiting == 0 || !SUCCESS.contains(key)) {
            return false;
        }
        awaiting--;
        idle = 0;
        return true;
    }
}
