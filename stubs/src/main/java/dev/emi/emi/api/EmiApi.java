package dev.emi.emi.api;

import dev.emi.emi.api.stack.EmiIngredient;
import standin.Host;

/** Stand-in for EMI's API: showing recipes prints what they were asked for. */
public final class EmiApi {
    private EmiApi() {
    }

    public static void displayRecipes(EmiIngredient ingredient) {
        Host.out("recipes", "EMI: show recipes for " + ingredient);
    }
}
