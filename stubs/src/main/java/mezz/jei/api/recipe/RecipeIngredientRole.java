package mezz.jei.api.recipe;

/** Stand-in for JEI's recipe ingredient role; only OUTPUT is used. */
public enum RecipeIngredientRole {
    OUTPUT
}
