package mezz.jei.api.runtime;

/** Stand-in for JEI's runtime implementation: the launcher creates one and hands it to the mod's JEI plug-in. */
public class JeiRuntime implements IJeiRuntime {
    private final ImpliedRecipesGui recipesGui = new ImpliedRecipesGui();
    private final ImpliedJeiHelpers helpers = new ImpliedJeiHelpers();

    @Override
    public ImpliedRecipesGui getRecipesGui() {
        return recipesGui;
    }

    @Override
    public ImpliedJeiHelpers getJeiHelpers() {
        return helpers;
    }
}
