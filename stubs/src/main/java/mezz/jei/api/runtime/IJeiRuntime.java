package mezz.jei.api.runtime;

/** Stand-in for JEI's runtime handed to plug-ins; {@link JeiRuntime} is the stand-in's implementation. */
public interface IJeiRuntime {
    ImpliedRecipesGui getRecipesGui();

    ImpliedJeiHelpers getJeiHelpers();
}
