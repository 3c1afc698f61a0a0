package mezz.jei.api.runtime;

import mezz.jei.api.constants.ImpliedIngredientType;
import mezz.jei.api.recipe.RecipeIngredientRole;

/** Stand-in for JEI's focus factory: makes a focus on one ingredient in one role. */
public class ImpliedFocusFactory {
    public <V> ImpliedFocus<V> createFocus(RecipeIngredientRole role, ImpliedIngredientType<V> type, V value) {
        return new ImpliedFocus<>(role, type, value);
    }
}
