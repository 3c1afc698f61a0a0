package net.minecraft;

import java.util.List;
import java.util.function.Function;

/**
 * Stand-in for the game's cycling button: a value among a list, shown as "label: value" (or the value alone);
 * a click (or Enter/Space while focused) steps to the next value, backwards with Shift held, and reports it.
 */
public class class_5676<T> extends class_339 {
    private final List<T> values;
    private final Function<T, class_2561> names;
    private final Function<T, class_7919> tooltips;
    private final class_2561 label;
    private final boolean valueOnly;
    private final ImpliedUpdate<T> onChange;
    private T value;

    private class_5676(int x, int y, int w, int h, class_2561 label, ImpliedBuilder<T> b, ImpliedUpdate<T> onChange) {
        super(x, y, w, h, label);
        this.values = b.values;
        this.names = b.names;
        this.tooltips = b.tooltips;
        this.label = label;
        this.valueOnly = b.valueOnly;
        this.onChange = onChange;
        this.value = b.initial != null ? b.initial : values.get(0);
        show();
    }

    /** A builder naming each value with the function. */
    public static <T> class_5676.ImpliedBuilder<T> method_32606(Function<T, class_2561> names) {
        return new ImpliedBuilder<>(names);
    }

    /** The current value. */
    public T method_32603() {
        return value;
    }

    /** Sets the value (no callback). */
    public void method_32605(T value) {
        this.value = value;
        show();
    }

    private void show() {
        message = valueOnly ? names.apply(value) : class_5244.method_32700(label, names.apply(value));
        if (tooltips != null) method_47400(tooltips.apply(value));
    }

    private void cycle() {
        int step = class_437.method_25442() ? values.size() - 1 : 1;
        method_32605(values.get((values.indexOf(value) + step) % values.size()));
        onChange.onValueChange(this, value);
    }

    @Override
    void onClick(double px, double py) {
        cycle();
    }

    @Override
    public boolean method_25404(int key, int scancode, int modifiers) {
        if (!field_22763 || !field_22764 || !method_25370() || key != 257 && key != 32 && key != 335) return false;
        cycle();
        return true;
    }

    @Override
    protected void method_48579(class_332 g, int mouseX, int mouseY, float delta) {
        drawButton(g);
    }

    @Override
    protected void method_47399(class_6382 output) {
    }

    /** Cycling-button builder: initial value, values, value-only display, tooltip per value. */
    public static class ImpliedBuilder<T> {
        private final Function<T, class_2561> names;
        private T initial;
        private List<T> values = List.of();
        private boolean valueOnly;
        private Function<T, class_7919> tooltips;

        ImpliedBuilder(Function<T, class_2561> names) {
            this.names = names;
        }

        public class_5676.ImpliedBuilder<T> method_32619(T initial) {
            this.initial = initial;
            return this;
        }

        public class_5676.ImpliedBuilder<T> method_32620(java.util.Collection<T> values) {
            this.values = List.copyOf(values);
            return this;
        }

        /** Show the value alone, without the label. */
        public class_5676.ImpliedBuilder<T> method_32616() {
            valueOnly = true;
            return this;
        }

        public class_5676.ImpliedBuilder<T> method_32618(Function<T, class_7919> tooltips) {
            this.tooltips = tooltips;
            return this;
        }

        public class_5676<T> method_32617(int x, int y, int w, int h, class_2561 label, class_5676.ImpliedUpdate<T> onChange) {
            return new class_5676<>(x, y, w, h, label, this, onChange);
        }
    }

    /** Called with the new value after a press. */
    public interface ImpliedUpdate<T> {
        void onValueChange(class_5676<T> button, T value);
    }
}
