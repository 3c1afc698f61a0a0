package dev.emi.emi.api.stack;

/** Stand-in for EMI's ingredient: what recipes can be shown for. */
public interface EmiIngredient {
}
