package mezz.jei.api.runtime;

import mezz.jei.api.constants.ImpliedIngredientType;
import mezz.jei.api.recipe.RecipeIngredientRole;

/** Stand-in for JEI's focus: an ingredient of some type, looked up in a role (e.g. as a recipe's output). */
public record ImpliedFocus<V>(RecipeIngredientRole role, ImpliedIngredientType<V> type, V value) {
}
