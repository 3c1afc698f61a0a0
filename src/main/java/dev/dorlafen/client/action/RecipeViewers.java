package dev.dorlafen.client.action;

import dev.dorlafen.client.DorlaFenClient;

import java.lang.reflect.Method;

import me.shedaniel.rei.api.client.view.ViewSearchBuilder;
import me.shedaniel.rei.api.common.util.EntryStacks;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.runtime.IJeiRuntime;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;

/**
 * Opens the installed recipe viewer on an item's recipes.
 *
 * <p>Each viewer's API is touched only from its own nested class, reached after that mod is
 * confirmed loaded; EMI's API is resolved by reflection.
 */
@Environment(EnvType.CLIENT)
public final class RecipeViewers {

    private RecipeViewers() {}

    /** The JEI runtime once JEI is up, or {@code null}. */
    static volatile Object jeiRuntime;

    /** Whether any of the three viewers is in the modset. */
    public static boolean available() {
        // This can be true while show still returns false, because JEI counts here before its
        // runtime has been set.
        return loaded("jei") || loaded("roughlyenoughitems") || loaded("emi");
    }

    // Asks the active platform whether a mod with this id is loaded
    private static boolean loaded(String id) {
        return DorlaFenClient.platform.isModLoaded(id);
    }

    /**
     * Shows recipes producing {@code stack}. {@code false} when nothing was shown —
     * empty stack, no viewer, or a failure in the viewer's API.
     */
    public static boolean show(class_1799 stack) {
        if (stack.method_7960()) return false;
        try {
            // If JEI is loaded but its runtime isn't set yet, the call falls through to REI or EMI
            // if they are loaded.
            if (loaded("jei") && jeiRuntime != null) return Jei.show(jeiRuntime, stack);
            if (loaded("roughlyenoughitems")) return Rei.show(stack);
            if (loaded("emi")) return Emi.show(stack);
            return false;
        } catch (Throwable t) { // a viewer API change must not crash the client
            DorlaFenClient.LOGGER.warn("Couldn't open the recipe viewer", t);
            return false;
        }
    }

    /** The JEI API, referenced only after {@code "jei"} is confirmed loaded. */
    @Environment(EnvType.CLIENT)
    private static final class Jei {
        static boolean show(Object runtime, class_1799 stack) {
            IJeiRuntime jei = (IJeiRuntime) runtime;
            jei.getRecipesGui().show(jei.getJeiHelpers().getFocusFactory()
                    .createFocus(RecipeIngredientRole.OUTPUT,
                            VanillaTypes.ITEM_STACK, stack));
            return true;
        }
    }

    @Environment(EnvType.CLIENT)
    private static final class Rei {
        static boolean show(class_1799 stack) {
            return ViewSearchBuilder.builder()
                    .addRecipesFor(EntryStacks.of(stack))
                    .open();
        }
    }

    /** EMI, driven reflectively so its API isn't needed at compile time. */
    @Environment(EnvType.CLIENT)
    private static final class Emi {
        static boolean show(class_1799 stack) throws ReflectiveOperationException {
            // The EmiIngredient class is needed only to look up displayRecipes by its declared
            // parameter type.
            Class<?> ingredient = Class.forName("dev.emi.emi.api.stack.EmiIngredient");
            Object emiStack = Class.forName("dev.emi.emi.api.stack.EmiStack")
                    .getMethod("of", class_1799.class).invoke(null, stack);
            Method displayRecipes = Class.forName("dev.emi.emi.api.EmiApi")
                    .getMethod("displayRecipes", ingredient);
            displayRecipes.invoke(null, emiStack);
            return true;
        }
    }
}
