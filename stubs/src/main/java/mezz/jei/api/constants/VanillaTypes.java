package mezz.jei.api.constants;

import net.minecraft.class_1799;

/** Stand-in for JEI's vanilla ingredient types. */
public final class VanillaTypes {
    public static final ImpliedIngredientType<class_1799> ITEM_STACK = new ImpliedIngredientType<>("item stack");

    private VanillaTypes() {
    }
}
