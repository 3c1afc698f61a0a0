package dev.emi.emi.api.stack;

import net.minecraft.class_1799;
import net.minecraft.class_7923;

/** Stand-in for EMI's stack: wraps an item stack; its text is the item's id. */
public final class EmiStack implements EmiIngredient {
    private final class_1799 stack;

    private EmiStack(class_1799 stack) {
        this.stack = stack;
    }

    public static EmiStack of(class_1799 stack) {
        return new EmiStack(stack);
    }

    @Override
    public String toString() {
        return String.valueOf(class_7923.field_41178.method_10221(stack.method_7909()));
    }
}
