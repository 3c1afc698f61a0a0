package net.minecraft;

import standin.Host;

/** Stand-in for the game's chat HUD (result of ImpliedHud.method_1743()): each line shown is printed. */
public class ImpliedChatHud {
    public void method_1812(class_2561 message) { Host.out("chat", message.getString()); }
}
