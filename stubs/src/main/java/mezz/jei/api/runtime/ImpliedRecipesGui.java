/*
 * Prints the focus as a line instead of opening JEI's recipes screen, as JEI does.
 */
package mezz.jei.api.runtime;

import java.util.Locale;
import net.minecraft.class_1799;
import net.minecraft.class_7923;
import standin.Host;

/** Stand-in for JEI's recipes screen: showing recipes prints what was asked for. */
public class ImpliedRecipesGui {
    public void show(ImpliedFocus<?> focus) {
        Object value = focus.value();
        String what = value instanceof class_1799 stack
                ? String.valueOf(class_7923.field_41178.method_10221(stack.method_7909()))
                : String.valueOf(value);
        Host.out("recipes", "JEI: show recipes for " + what + " (" + focus.type() + ", role "
                + focus.role().name().toLowerCase(Locale.ROOT) + ")");
    }
}
