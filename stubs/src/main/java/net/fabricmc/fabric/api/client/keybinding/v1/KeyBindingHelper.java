package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.Arrays;

import net.minecraft.ImpliedOptions;
import net.minecraft.class_304;
import net.minecraft.class_310;

/** Stand-in for Fabric API's key-binding registration: a binding joins the game options' list of all bindings. */
public final class KeyBindingHelper {
    private KeyBindingHelper() { }

    public static class_304 registerKeyBinding(class_304 binding) {
        ImpliedOptions options = class_310.method_1551().field_1690;
        options.field_1839 = Arrays.copyOf(options.field_1839, options.field_1839.length + 1);
        options.field_1839[options.field_1839.length - 1] = binding;
        return binding;
    }
}
