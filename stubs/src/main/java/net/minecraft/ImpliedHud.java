package net.minecraft;

/** Stand-in for the game's in-game HUD (type of class_310.field_1705): only its chat part. */
public class ImpliedHud {
    private final ImpliedChatHud chat = new ImpliedChatHud();

    public ImpliedChatHud method_1743() { return chat; }
}
