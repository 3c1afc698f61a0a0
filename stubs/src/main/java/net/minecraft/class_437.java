package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game's GUI screen: client, size, font and title; its widgets (cleared and re-made by
 * init); render draws the background, then the widgets; Escape closes it (to no screen).
 */
public class class_437 extends class_362 {
    public int field_22789;
    public int field_22790;
    protected class_310 field_22787;
    protected class_327 field_22793;
    protected class_2561 field_22785;
    private final List<class_364> children = new ArrayList<>();
    final List<class_339> drawables = new ArrayList<>();

    protected class_437(class_2561 title) {
        field_22785 = title;
    }

    protected class_437() {
        this(class_2561.method_43473());
    }

    /** Whether Shift is held. */
    public static boolean method_25442() {
        return held(340, 344);
    }

    /** Whether Control is held. */
    public static boolean method_25441() {
        return held(341, 345);
    }

    /** Whether Alt is held. */
    public static boolean method_25443() {
        return held(342, 346);
    }

    private static boolean held(int left, int right) {
        long window = class_310.method_1551().method_22683().method_4490();
        return class_3675.method_15987(window, left) || class_3675.method_15987(window, right);
    }

    /** Opens with the client at the size: sets the fields, then clears the widgets and runs init. */
    public void method_25423(class_310 client, int width, int height) {
        field_22787 = client;
        field_22793 = client.field_1772;
        field_22789 = width;
        field_22790 = height;
        rebuild();
    }

    private void rebuild() {
        method_25395(null);
        children.clear();
        drawables.clear();
        method_25426();
    }

    /** Init: adds the widgets (none here). */
    protected void method_25426() {
    }

    /** Re-layout: the widgets are made again. */
    protected void method_48640() {
        rebuild();
    }

    /** Whether the game pauses while this is open. */
    public boolean method_25421() {
        return true;
    }

    /** Whether Escape closes it. */
    public boolean method_25422() {
        return true;
    }

    @Override
    public List<? extends class_364> method_25396() {
        return children;
    }

    /** The dark veil over the world. */
    public void method_25420(class_332 g, int mouseX, int mouseY, float delta) {
        g.fillGradient(0, 0, field_22789, field_22790, 0xC0101010, 0xD0101010);
    }

    /** Background, then the widgets. */
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        method_25420(g, mouseX, mouseY, delta);
        for (class_339 w : List.copyOf(drawables)) w.method_25394(g, mouseX, mouseY, delta);
    }

    /** Tick: nothing to do. */
    public void method_25393() {
    }

    /** Removed: nothing to release. */
    public void method_25432() {
    }

    /** Close: back to no screen. */
    public void method_25419() {
        field_22787.method_1507(null);
    }

    @Override
    public boolean method_25404(int key, int scancode, int modifiers) {
        if (key == 256 && method_25422()) {
            method_25419();
            return true;
        }
        return super.method_25404(key, scancode, modifiers);
    }

    /** Adds a widget that is drawn and takes input. */
    protected <T extends class_339> T method_37063(T widget) {
        children.add(widget);
        drawables.add(widget);
        return widget;
    }

    /** Adds an element that takes input (the screen draws it itself). */
    void addChild(class_364 child) {
        children.add(child);
    }
}
