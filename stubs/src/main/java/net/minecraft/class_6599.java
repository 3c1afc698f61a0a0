package net.minecraft;

/**
 * Stand-in for the game's key-binds options screen: the key-binding list and a Done button back to the parent.
 * While a binding is selected in the list, the next key or mouse button pressed becomes its binding (Escape
 * unbinds it), and the selection clears.
 */
public class class_6599 extends class_437 {
    private final class_437 parent;
    private final ImpliedOptions options;
    private class_459 list;

    public class_6599(class_437 parent, ImpliedOptions options) {
        super(class_2561.method_43471("controls.keybinds.title"));
        this.parent = parent;
        this.options = options;
    }

    @Override
    protected void method_25426() {
        list = new class_459(field_22793, options.field_1839, 0, 32, field_22789, field_22790 - 64);
        addChild(list);
        method_37063(class_4185.method_46430(class_2561.method_43471("gui.done"), b -> method_25419())
                .method_46434(field_22789 / 2 - 100, field_22790 - 27, 200, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        method_25420(g, mouseX, mouseY, delta);
        list.render(g, mouseX, mouseY);
        g.method_27534(field_22793, field_22785, field_22789 / 2, 12, 0xFFFFFFFF);
        for (class_339 w : drawables) w.method_25394(g, mouseX, mouseY, delta);
    }

    @Override
    public boolean method_25402(double x, double y, int button) {
        if (list.selected == null) return super.method_25402(x, y, button);
        return rebind(class_3675.class_307.field_1672, button);
    }

    @Override
    public boolean method_25404(int key, int scancode, int modifiers) {
        if (list.selected == null) return super.method_25404(key, scancode, modifiers);
        return rebind(class_3675.class_307.field_1668, key == 256 ? -1 : key);
    }

    private boolean rebind(class_3675.class_307 type, int code) {
        list.selected.bind(type, code);
        list.selected = null;
        return true;
    }

    /** Back to the screen that opened it. */
    @Override
    public void method_25419() {
        field_22787.method_1507(parent);
    }
}
