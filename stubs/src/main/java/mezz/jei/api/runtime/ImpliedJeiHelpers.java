package mezz.jei.api.runtime;

/** Stand-in for JEI's helpers (IJeiHelpers): gives the focus factory. */
public class ImpliedJeiHelpers {
    private final ImpliedFocusFactory focusFactory = new ImpliedFocusFactory();

    public ImpliedFocusFactory getFocusFactory() {
        return focusFactory;
    }
}
