package dev.dorlafen.client.action;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.runtime.IJeiRuntime;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;

/** JEI plugin that hands its runtime to {@link RecipeViewers}. */
@Environment(EnvType.CLIENT)
@JeiPlugin
public final class JeiHook implements IModPlugin {

    @Override
    public class_2960 getPluginUid() {
        // The id this plugin is known by is dorlafen:recipes.
        return class_2960.method_60655("dorlafen", "recipes");
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime runtime) {
        RecipeViewers.jeiRuntime = runtime;
    }

    @Override
    public void onRuntimeUnavailable() {
        // Cleared, so RecipeViewers never keeps a runtime that JEI has withdrawn.
        RecipeViewers.jeiRuntime = null;
    }
}
