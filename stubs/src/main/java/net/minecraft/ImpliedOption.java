package net.minecraft;

/** Stand-in for the game's option value (result of ImpliedOptions.method_41808()). */
public class ImpliedOption<T> {
    private final T value;

    public ImpliedOption(T value) { this.value = value; }

    public T method_41753() { return value; }
}
