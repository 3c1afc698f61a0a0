package mezz.jei.api.constants;

/** Stand-in for JEI's ingredient type: names a kind of ingredient (only item stacks are used). */
public final class ImpliedIngredientType<V> {
    private final String name;

    public ImpliedIngredientType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
