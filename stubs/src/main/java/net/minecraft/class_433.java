package net.minecraft;

/** Stand-in for the game's pause menu screen (the mod only tests for it); it has no buttons. */
public class class_433 extends class_437 {
    public class_433() {
        super(class_2561.method_43471("menu.game"));
    }
}
