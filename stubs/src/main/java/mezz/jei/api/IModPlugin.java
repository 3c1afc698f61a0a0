package mezz.jei.api;

import mezz.jei.api.runtime.IJeiRuntime;
import net.minecraft.class_2960;

/** Stand-in for JEI's plug-in interface: the launcher hands the plug-in its runtime. */
public interface IModPlugin {
    class_2960 getPluginUid();

    default void onRuntimeAvailable(IJeiRuntime runtime) {
    }

    default void onRuntimeUnavailable() {
    }
}
