package net.minecraft;

/** Stand-in for the game's session (result of class_310.method_1548()): the player's name. */
public class ImpliedSession {
    private final String username;

    public ImpliedSession(String username) { this.username = username; }

    public String method_1676() { return username; }
}
