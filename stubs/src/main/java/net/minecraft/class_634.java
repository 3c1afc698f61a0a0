package net.minecraft;

import standin.Host;

/** Stand-in for the game's client play connection: commands sent to the server are printed. */
public class class_634 {
    private final class_638 world;

    public class_634(class_638 world) { this.world = world; }

    /** The registries the server sent (those of the joined world). */
    public class_7225.class_7874 method_29091() { return world.method_30349(); }

    /** Sends a command (without its slash) to the server. */
    public void method_45730(String command) { Host.out("command", "/" + command); }
}
