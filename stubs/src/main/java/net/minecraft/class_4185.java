package net.minecraft;

/** Stand-in for the game's push button, made with a builder; pressing runs its action. */
public class class_4185 extends class_4264 {
    private final ImpliedPress onPress;

    protected class_4185(int x, int y, int w, int h, class_2561 label, ImpliedPress onPress) {
        super(x, y, w, h, label);
        this.onPress = onPress;
    }

    /** A builder for a button with this label and action. */
    public static class_4185.ImpliedBuilder method_46430(class_2561 label, class_4185.ImpliedPress onPress) {
        return new ImpliedBuilder(label, onPress);
    }

    /**
     * In this stub the button is drawn as a plain grey box with a centred label, unlike the game,
     * which draws its textured button sprite.
     */
    @Override
    protected void method_48579(class_332 g, int mouseX, int mouseY, float delta) {
        drawButton(g);
    }

    /**
     * This stub adds no narration, unlike the game's button, which appends its default narration.
     */
    @Override
    protected void method_47399(class_6382 output) {
    }

    @Override
    public void method_25306() {
        onPress.onPress(this);
    }

    /** Button builder: position and size (150×20 unless set), tooltip. */
    public static class ImpliedBuilder {
        private final class_2561 label;
        private final ImpliedPress onPress;
        private int x, y, w = 150, h = 20;
        private class_7919 tooltip;

        ImpliedBuilder(class_2561 label, ImpliedPress onPress) {
            this.label = label;
            this.onPress = onPress;
        }

        public class_4185.ImpliedBuilder method_46434(int x, int y, int w, int h) {
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
            return this;
        }

        public class_4185.ImpliedBuilder method_46436(class_7919 tooltip) {
            this.tooltip = tooltip;
            return this;
        }

        public class_4185 method_46431() {
            class_4185 b = new class_4185(x, y, w, h, label, onPress);
            b.method_47400(tooltip);
            return b;
        }
    }

    /** A button's action. */
    public interface ImpliedPress {
        void onPress(class_4185 button);
    }
}
