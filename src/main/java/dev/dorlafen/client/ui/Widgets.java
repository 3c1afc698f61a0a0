/*
 * Builds and hosts the dialog's controls (buttons, cyclers, toggles, number fields with arrow
 * columns, text fields and labels) in one child list, and routes mouse, wheel, key and character
 * events to them. Each builder goes through add, which records the widget's unscrolled y, so that
 * once a viewport is set scrollTo can shift every child by one offset. Right-click and wheel
 * actions live in side maps keyed by widget. A number field shares a one-element array with its
 * arrows and its Spinner entry, so the text listener, the arrow actions and the per-frame enabling
 * in render all see the same clamped value. ScrollList reuses the same bar geometry for row lists
 * that the caller draws.
 */
package dev.dorlafen.client.ui;

import dev.dorlafen.client.input.CharacterEvent;
import dev.dorlafen.client.input.KeyEvent;
import dev.dorlafen.client.input.MouseButtonEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;
import java.util.function.Function;
import java.util.function.IntSupplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_362;
import net.minecraft.class_4185;
import net.minecraft.class_4264;
import net.minecraft.class_5244;
import net.minecraft.class_5676;
import net.minecraft.class_6382;
import net.minecraft.class_7919;

/**
 * The dialog's interface vocabulary: one place that knows how buttons,
 * fields and cyclers are built and wired, so the tabs stay declarative.
 */
@Environment(EnvType.CLIENT)
public final class Widgets extends class_362 {

    /** A row's height: the height of every control. */
    public static final int H = 16;

    /** Width taken from a number field for its arrow column. */
    private static final int ARROW_SLOT = 9;

    /**
     * Looked up on every call instead of held in a field, so the static helpers need no instance.
     */
    private static class_327 font() {
        return class_310.method_1551().field_1772;
    }

    /**
     * Pixel width of the text as the client font renders it; buttonWidth, Label and centred size
     * themselves from this.
     */
    public static int tw(final class_2561 text) {
        return font().method_27525(text);
    }

    public static int tw(final String text) {
        return font().method_1727(text);
    }

    /**
     * Adds 10 pixels of padding, so a 40-pixel label gives a 50-pixel button.
     */
    public static int buttonWidth(final class_2561 label) {
        return tw(label) + 10;
    }

    /**
     * Rendering and the superclass's event dispatch both follow insertion order.
     */
    private final List<class_339> children = new ArrayList<>();
    /**
     * Right-click actions, tried before the normal click dispatch; each cycler registers its
     * step-back here.
     */
    private final Map<class_339, Runnable> reverse = new HashMap<>();
    /**
     * Wheel steppers for cyclers; the argument is true to step forwards.
     */
    private final Map<class_339, Consumer<Boolean>> wheel = new HashMap<>();
    private final List<Spinner> spinners = new ArrayList<>();
    /**
     * Each child's y as laid out, before scrolling. scrollTo recomputes every on-screen y from
     * this, so a widget moved after add snaps back to its recorded y on the next scroll.
     */
    private final Map<class_339, Integer> baseY = new HashMap<>();
    /**
     * Null means no scrolling, no clipping and no bar.
     */
    private Bounds viewport;
    private int contentHeight;
    /**
     * Pixels the content is shifted up, kept within 0 to maxScroll() by scrollTo.
     */
    private int scroll;

    @Override
    public List<class_339> method_25396() {
        // The live list, not a copy; the superclass's default event handling reads children
        // through it.
        return children;
    }

    public <T extends class_339> T add(final T widget) {
        children.add(widget);
        // The y is stored before any shift. With a viewport already in place, the widget is raised
        // by the current scroll at once so it lines up with children placed earlier.
        baseY.put(widget, widget.method_46427());
        if (viewport != null) {
            widget.method_46419(widget.method_46427() - scroll);
        }
        return widget;
    }

    public void onRightClick(final class_339 widget, final Runnable action) {
        // A later call for the same widget replaces the earlier action, including a cycler's own
        // step-back.
        reverse.put(widget, action);
    }

    public void clear() {
        // Focus is cleared first so no removed widget keeps receiving keys. The viewport, scroll
        // offset and wheelNeedsClick stay as they are, so widgets added afterwards are shifted by
        // the old scroll.
        method_25395(null);
        children.clear();
        reverse.clear();
        wheel.clear();
        spinners.clear();
        baseY.clear();

    }

    public class_4185 button(
            final int x, final int y, final class_2561 label, final Runnable action) {
        return button(x, y, buttonWidth(label), label, action);
    }

    public class_4185 button(
            final int x,
            final int y,
            final int w,
            final class_2561 label,
            final Runnable action) {
        // The click handler ignores the button it is given and just runs the action; every button
        // is H tall.
        return add(class_4185.method_46430(label, b -> action.run())
                .method_46434(x, y, w, H)
                .method_46431());
    }

    /**
     * Cycling choice, stepping to the next option — in both directions —
     * wherever the pointer rests on it: the wheel steps either way, a
     * right click steps back.
     */
    public <T> class_5676<T> cycler(
            final int x,
            final int y,
            final int w,
            final class_2561 label,
            final List<T> values,
            final T initial,
            final Function<T, class_2561> names,
            final Consumer<T> onChange) {
        return cycler(
                x,
                y,
                w,
                label,
                values,
                initial,
                names,
                onChange,
                null);
    }

    public <T> class_5676<T> cycler(
            final int x,
            final int y,
            final int w,
            final class_2561 label,
            final List<T> values,
            final T initial,
            final Function<T, class_2561> names,
            final Consumer<T> onChange,
            final class_2561 tip) {
        // The builder gets the value-to-name function, the starting value and the value list.
        final var builder = class_5676.method_32606(names).method_32619(initial).method_32620(values);
        // With no label, the builder is told to show the value alone, and an empty text is passed
        // as the label further down.
        if (label == null) {
            builder.method_32616();
        }
        // An optional tooltip, the same for every value.
        if (tip != null) {
            final var tooltip = class_7919.method_47407(tip);
            builder.method_32618(value -> tooltip);
        }
        final class_5676<T> b =
                builder.method_32617(x, y, w, H, label != null ? label : class_2561.method_43473(), (btn, v) -> onChange.accept(v));
        // Steps by index arithmetic. Going back adds size − 1 instead of subtracting 1, so the
        // modulo never sees a negative number: with three values and the current one at index 0,
        // forwards gives (0 + 1) % 3 = 1 and back gives (0 + 2) % 3 = 2. A current value missing
        // from the list gives indexOf −1, which steps forwards to index 0. The list must not be
        // empty. onChange is called here directly after the new value is set.
        final Consumer<Boolean> step = forwards -> {
            final T to =
                    values.get((values.indexOf(b.method_32603()) + (forwards ? 1 : values.size() - 1)) % values.size());
            b.method_32605(to);
            onChange.accept(to);
        };
        // A right click steps back. The wheel gets both directions through the same step.
        reverse.put(b, () -> step.accept(false));
        this.wheel.put(b, step);
        return add(b);
    }

    /**
     * On/off as a switch: the label stands alone, the position of the
     * switcher says the rest.
     */
    public class_5676<Boolean> toggle(
            final int x,
            final int y,
            final int w,
            final class_2561 label,
            final boolean initial,
            final Consumer<Boolean> onChange) {
        return toggle(x, y, w, label, initial, onChange, null);
    }

    public class_5676<Boolean> toggle(
            final int x,
            final int y,
            final int w,
            final class_2561 label,
            final boolean initial,
            final Consumer<Boolean> onChange,
            final class_2561 tip) {
        // A two-value cycler with true first, so any step in either direction flips the value.
        return cycler(
                x,
                y,
                w,
                label,
                List.of(true, false),
                initial,
                v -> class_5244.method_36134(v),
                onChange,
                tip);
    }

    /**
     * A per-field increment/decrement column at the right edge, kept in
     * step with the field's own state and range every frame.
     */
    @Environment(EnvType.CLIENT)
    private record Spinner(class_342 field, Arrow up, Arrow down, double[] value, double min, double max) {}

    /**
     * A number field with a per-field ▲/▼ column at its right edge,
     * stepping within [min, max] by [step].
     */
    public class_342 spin(
            final int x,
            final int y,
            final int w,
            final double value,
            final double step,
            final double min,
            final double max,
            final boolean integer,
            final DoubleConsumer onChange) {
        // The field is ARROW_SLOT narrower than w, so the arrow column fits inside the requested
        // width. With w = 60 the field is 51 pixels wide and the arrows start at x + 52.
        final class_342 f = new class_342(font(), x, y, w - ARROW_SLOT, H, class_2561.method_43473());
        f.method_1880(32);
        // The stored value stays unrounded: an integer field given 2.6 shows "3" while current
        // holds 2.6 until the text is edited.
        f.method_1852(number(value, integer));
        // A one-element array, because the listener and the arrow lambdas must all update and read
        // the same value.
        final double[] current = {value};
        // Trims the text, ignores infinity and NaN, rounds integer fields with rint (half to even,
        // so 2.5 becomes 2) and clamps to [min, max] before notifying. Typed text that is out of
        // range stays as typed while the stored value is clamped: typing 150 with max 100 reports
        // 100.
        f.method_1863(text -> {
            try {
                final double d = Double.parseDouble(text.trim());
                if (!Double.isFinite(d)) {
                    return;
                }
                current[0] = Math.max(min, Math.min(max, integer ? Math.rint(d) : d));
                onChange.accept(current[0]);
            } catch (final NumberFormatException hushed) {
                // mid-edit text stays in the field until it parses
            }
        });
        add(f);
        final int half = H / 2;
        final int ax = x + w - ARROW_SLOT + 1;
        // The arrows only rewrite the field's text, and the text listener above then parses,
        // clamps, stores and notifies. Stepping 0.5 from 9.8 with max 10 writes "10".
        final Runnable up = () -> f.method_1852(number(Math.min(max, current[0] + step), integer));
        final Runnable down = () -> f.method_1852(number(Math.max(min, current[0] - step), integer));
        // Both arrows are 8 pixels tall (half and H − half), stacked to fill the row.
        spinners.add(new Spinner(
                f,
                add(new Arrow(ax, y, 8, half, true, up)),
                add(new Arrow(ax, y + half, 8, H - half, false, down)),
                current,
                min,
                max));
        return f;
    }

    /** A number as the fields display it: whole when whole, compact otherwise. */
    public static String number(final double v, final boolean integer) {
        if (integer) {
            // Math.round rounds halves up, so 2.5 shows as "3".
            return String.valueOf(Math.round(v));
        }
        // Locale.ROOT keeps a dot as the decimal separator whatever the user's locale, so
        // Double.parseDouble in spin can read the text back.
        final String t = String.format(Locale.ROOT, "%.3f", v);
        // Trailing zeros go first, then a bare dot: 1.500 becomes "1.5", 2.000 becomes "2." and
        // then "2". Values round to three places, so 0.12345 shows as "0.123".
        return t.replaceAll("0+$", "").replaceAll("\\.$", "");
    }

    /** A single-line field, for the user-entry parts (text, labels). */
    public class_342 field(final int x, final int y, final int w, final String value, final Consumer<String> onChange) {
        final class_342 f = new class_342(font(), x, y, w, H, class_2561.method_43473());
        // Accepts up to 256 characters, against 32 for number fields.
        f.method_1880(256);
        f.method_1852(value);
        f.method_1863(onChange);
        return add(f);
    }

    /** A search field with a hint; the caller filters. */
    public class_342 search(final int x, final int y, final int w, final class_2561 hint, final Consumer<String> onChange) {
        final class_342 f = field(x, y, w, "", onChange);
        // The hint is given to the field separately from its text, which starts out empty.
        f.method_47404(hint);
        return f;
    }

    /** A plain text fragment — the dialog's own explanations. */
    public class_339 label(final int x, final int y, final class_2561 text, final int colour) {
        return add(new Label(x, y, text, colour));
    }

    /**
     * A control locked in place — not being edited here — and still saying
     * so: dimmed, out of reach, its tooltip giving the reason.
     */
    public static <T extends class_339> T disable(final T widget, final class_2561 why) {
        // The widget is made inactive. A text field additionally has editing switched off, and the
        // tooltip carries the reason. Being static, this works on any widget, including ones not
        // in this container.
        widget.field_22763 = false;
        if (widget instanceof final class_342 f) {
            f.method_1888(false);
        }
        widget.method_47400(class_7919.method_47407(why));
        return widget;
    }

    /**
     * Makes the wheel act on a number field only once it has focus, and
     * leaves cyclers to the scroll instead of stepping them.
     */
    private boolean wheelNeedsClick;

    /**
     * A one-way switch: nothing here sets it back, and clear leaves it alone.
     */
    public void wheelNeedsClick() {
        wheelNeedsClick = true;
    }

    /**
     * Wheel scrolling inside a Bounds area: children past the viewport are
     * clipped and cannot be clicked; the wheel moves them; a slim bar marks
     * the position.
     */
    public void viewport(final Bounds area, final int contentHeight) {
        viewport = area;
        this.contentHeight = contentHeight;
        // Reapplies the current scroll so a shorter content height or a taller area pulls the
        // offset back into range at once.
        scrollTo(scroll);
    }

    private int maxScroll() {
        // 500 pixels of content in a 200-pixel area allows 300; content shorter than the area
        // gives 0.
        return viewport == null ? 0 : Math.max(0, contentHeight - viewport.h());
    }

    private void scrollTo(final int to) {
        scroll = Math.max(0, Math.min(maxScroll(), to));
        for (final class_339 w : children) {
            // Every child came through add, so each has a recorded base y.
            w.method_46419(baseY.get(w) - scroll);
        }
    }

    /** Whether a text field currently holds input. */
    public boolean typing() {
        // True only when the focused child is a text field that holds focus and is active.
        return method_25399() instanceof final class_342 f && f.method_25370() && f.field_22763;
    }

    public void render(final class_332 g, final int mouseX, final int mouseY, final float delta) {
        for (final Spinner sp : spinners) {
            // An arrow is active only while its field is, and only while the value is more than
            // 1e-9 short of that bound, so a value at a bound or within rounding of it disables
            // that arrow.
            sp.up.field_22763 = sp.field.field_22763 && sp.value[0] < sp.max - 1e-9;
            sp.down.field_22763 = sp.field.field_22763 && sp.value[0] > sp.min + 1e-9;
        }
        if (viewport != null) {
            // Clips child drawing to the viewport, so scrolled-off widgets are cut at its edges.
            g.method_44379(
                    viewport.x(),
                    viewport.y(),
                    viewport.right(),
                    viewport.bottom());
        }
        for (final class_339 w : children) {
            w.method_25394(g, mouseX, mouseY, delta);
        }
        if (viewport != null) {
            // Clipping ends before the bar is drawn, and the bar appears only when there is
            // something to scroll.
            g.method_44380();
            scrollbar(g, viewport, scroll, maxScroll());
        }
    }

    // Scroll-bar geometry shared by the viewport and the scroll list: a slim
    // position-indicating bar on the right inside edge, dragged or clicked
    // to jump.
    public static final int BAR_W = 3;

    /**
     * Set by a left press on the bar and cleared by the next release. While it is set, drags move
     * the scroll and the release is consumed.
     */
    private boolean draggingBar;

    private static boolean overBar(final Bounds area, final double mx, final double my) {
        // The hit strip is BAR_W + 2 pixels wide, wider than the 2-pixel bar drawn: with right =
        // 300 it spans x 295 to 299.
        return mx >= area.right() - BAR_W - 2
                && mx < area.right()
                && my >= area.y()
                && my < area.bottom();
    }

    private static int barLength(final Bounds area, final int max) {
        // The area height scaled by the visible fraction h / (max + h), never under 10 pixels; the
        // long keeps h × h from overflowing. For h = 200 and max = 300: 200 × 200 / 500 = 80.
        return Math.max(10, (int) ((long) area.h() * area.h() / (max + area.h())));
    }

    /** The content scroll position the bar's grab point asks for. */
    private static int barScroll(final Bounds area, final int max, final double my) {
        final int bar = barLength(area, max);
        final int track = area.h() - bar;
        // Keeps the bar's centre under the pointer. With h = 200, max = 300, bar 80 and track 120,
        // a pointer 100 pixels below the top gives (100 − 40) × 300 / 120 = 150. The result is not
        // clamped here; both callers clamp it.
        return track <= 0 ? 0 : (int) Math.round((my - area.y() - bar / 2.0) * max / track);
    }

    private static void scrollbar(final class_332 g, final Bounds area, final int scroll, final int max) {
        // Also keeps the division below away from a zero max.
        if (max <= 0) {
            return;
        }
        final int bar = barLength(area, max);
        // With the figures above and scroll 150, the bar starts (200 − 80) × 150 / 300 = 60 pixels
        // below the top.
        final int by = area.y() + (int) ((long) (area.h() - bar) * scroll / max);
        g.method_25294(
                area.right() - 3,
                by,
                area.right() - 1,
                by + bar,
                Theme.veil(128));
    }

    public boolean mouseClicked(final MouseButtonEvent event, final boolean doubled) {
        if (viewport != null) {
            // Only a left press on the bar starts a drag, and only while there is something to
            // scroll; the bar press wins over any widget under it.
            if (maxScroll() > 0 && event.button() == 0 && overBar(viewport, event.x(), event.y())) {
                draggingBar = true;
                scrollTo(barScroll(viewport, maxScroll(), event.y()));
                return true;
            }
            // A press outside the viewport clears focus and is declined, so clipped widgets cannot
            // be hit.
            if (!viewport.contains(event.x(), event.y())) {
                method_25395(null);
                return false;
            }
        }
        if (event.button() == 1) {
            // Map order decides ties; the first active, visible widget under the pointer takes the
            // right click.
            for (final Map.Entry<class_339, Runnable> e : reverse.entrySet()) {
                final class_339 w = e.getKey();
                if (w.field_22763 && w.field_22764 && w.method_25405(event.x(), event.y())) {
                    // The same click sound a left click gives.
                    w.method_25354(class_310.method_1551().method_1483());
                    e.getValue().run();
                    return true;
                }
            }
        }
        // Delegates to the superclass's handler, not to the override below, so there is no loop.
        final boolean hit = super.method_25402(event.x(), event.y(), event.button());
        if (!hit) {
            // A press that lands on nothing ends focus, so a text field stops taking keys.
            method_25395(null);
        }
        return hit;
    }

    public boolean mouseReleased(final MouseButtonEvent event) {
        if (draggingBar) {
            // The release that ends a bar drag is not passed on to the children.
            draggingBar = false;
            return true;
        }
        return super.method_25406(event.x(), event.y(), event.button());
    }

    public boolean mouseDragged(final MouseButtonEvent event, final double dx, final double dy) {
        if (draggingBar) {
            scrollTo(barScroll(viewport, maxScroll(), event.y()));
            return true;
        }
        return super.method_25403(event.x(), event.y(), event.button(), dx, dy);
    }

    @Override
    public boolean method_25402(final double x, final double y, final int button) {
        // Coordinate-style calls are turned into event objects, so both entry points run the same
        // logic.
        return mouseClicked(MouseButtonEvent.of(x, y, button), false);
    }

    @Override
    public boolean method_25406(final double x, final double y, final int button) {
        return mouseReleased(MouseButtonEvent.of(x, y, button));
    }

    @Override
    public boolean method_25403(final double x, final double y, final int button, final double dx, final double dy) {
        return mouseDragged(MouseButtonEvent.of(x, y, button), dx, dy);
    }

    public boolean keyPressed(final KeyEvent event) {
        // Forwarded to the superclass's key handling.
        return method_25404(event.key(), event.scancode(), event.modifiers());
    }

    public boolean keyReleased(final KeyEvent event) {
        return method_16803(event.key(), event.scancode(), event.modifiers());
    }

    public boolean charTyped(final CharacterEvent event) {
        return method_25400((char) event.codepoint(), event.modifiers());
    }

    @Override
    public boolean method_25401(final double mx, final double my, final double h, final double v) {
        // Only vertical wheel movement counts; the horizontal amount is only passed on to the
        // superclass. Spinner fields are tried first, then cyclers, then scrolling.
        if (v == 0.0 || viewport != null && !viewport.contains(mx, my)) {
            return false;
        }
        for (final Spinner sp : spinners) {
            final class_342 f = sp.field;
            // The hit box runs from the field's left edge to the arrow column's right edge,
            // covering the arrows too.
            if (mx >= f.method_46426() && mx < sp.up.method_55442() && my >= f.method_46427() && my < f.method_55443()) {
                if (wheelNeedsClick && !f.method_25370()) {
                    // Leaves the spinner loop. Because this only happens when wheelNeedsClick is
                    // set, the cycler loop is skipped as well and the wheel scrolls the content.
                    break; // click first
                }
                // An inactive field still consumes the wheel, so it does not scroll the page from
                // under it.
                if (f.field_22763) {
                    (v > 0 ? sp.up : sp.down).action.run();
                }
                return true;
            }
        }
        if (!wheelNeedsClick) {
            for (final Map.Entry<class_339, Consumer<Boolean>> e : wheel.entrySet()) {
                final class_339 w = e.getKey();
                // The negated comparisons amount to the pointer lying within the half-open box
                // from the widget's left and top edges up to its right and bottom edges.
                if (w.field_22764 && !(mx < w.method_46426()) && !(mx >= w.method_55442()) && !(my < w.method_46427()) && !(my
                                >= w.method_55443())) {
                    if (w.field_22763) {
                        // Wheel down (v < 0) steps forwards.
                        e.getValue().accept(v < 0);
                    }
                    return true;
                }
            }
        }
        if (viewport == null) {
            return super.method_25401(mx, my, h, v);
        }
        // Each wheel notch moves 20 pixels; wheel up (v > 0) lowers the scroll.
        scrollTo(scroll - (int) Math.round(v * 20.0));
        return true;
    }

    /**
     * A plain, inactive text fragment.
     */
    @Environment(EnvType.CLIENT)
    private static final class Label extends class_339 {

        private final int colour;

        Label(final int x, final int y, final class_2561 text, final int colour) {
            // Sized to the text's width and 9 pixels tall.
            super(x, y, tw(text), 9, text);
            this.colour = colour;
            // Inactive from the start.
            field_22763 = false;
        }

        @Override
        protected void method_48579(
                final class_332 g, final int mouseX, final int mouseY, final float delta) {
            // Drawn without a shadow.
            g.method_51439(font(), method_25369(), method_46426(), method_46427(), colour, false);
        }

        /**
         * Adds nothing to narration.
         */
        @Override
        protected void method_47399(final class_6382 output) {

        }
    }

    /**
     * A tiny push-button the builtin widget vocabulary has no shape for:
     * a small arrow on its own flat chip, for number spinners.
     */
    @Environment(EnvType.CLIENT)
    private static final class Arrow extends class_4264 {

        private final boolean up;
        private final Runnable action;

        Arrow(
                final int x,
                final int y,
                final int w,
                final int h,
                final boolean up,
                final Runnable action) {
            // The message is a translatable text; method_47399 below passes it to the default
            // narration.
            super(
                    x,
                    y,
                    w,
                    h,
                    class_2561.method_43471(up ? "widget.dorlafen.increase" : "widget.dorlafen.decrease"));
            this.up = up;
            this.action = action;
        }

        @Override
        public void method_25306() {
            // The press only runs the given action.
            action.run();
        }

        @Override
        protected void method_48579(
                final class_332 g, final int mouseX, final int mouseY, final float delta) {
            final int x = method_46426();
            final int y = method_46427();
            // Background shade by state: off when inactive, otherwise hover or normal.
            g.method_25294(
                    x,
                    y,
                    x + field_22758,
                    y + field_22759,
                    !field_22763 ? Theme.CONTROL_OFF : method_49606() ? Theme.CONTROL_HOVER : Theme.CONTROL);
            final int c = field_22763 ? Theme.TEXT : Theme.GREYED;
            // A three-row chevron built from fills, centred: the up arrow
            // widens downward, the down arrow narrows downward.
            final int cx = x + field_22758 / 2;
            final int cy = y + field_22759 / 2;
            // Up rows are 1, 3 and 5 pixels wide at cy − 2 to cy; down rows are 5, 3 and 1 at cy −
            // 1 to cy + 1.
            for (int r = 0; r < 3; r++) {
                final int half = up ? r : 2 - r;
                final int yy = cy - 1 + r - (up ? 1 : 0);
                g.method_25294(cx - half, yy, cx + half + 1, yy + 1, c);
            }
        }

        @Override
        protected void method_47399(final class_6382 output) {
            method_37021(output);
        }
    }

    /**
     * A scrolling list with wheel scrolling and the slim position bar. The
     * caller draws the rows, all of one height; clicks are read back from
     * {@link #rowAt}.
     */
    @Environment(EnvType.CLIENT)
    public static final class ScrollList {

        /** Draws one row; [mouseOver] says it carries the pointer. */
        @Environment(EnvType.CLIENT)
        public interface Row {
            void render(class_332 g, int row, int x, int y, int w, int h, boolean mouseOver);
        }

        /**
         * Public and reassignable; every method reads it afresh.
         */
        public Bounds area;
        private final int rowHeight;
        /**
         * Read on each call, so the list follows a model whose size changes.
         */
        private final IntSupplier count;
        private int scroll;
        private boolean draggingBar;

        public ScrollList(final Bounds area, final int rowHeight, final IntSupplier count) {
            this.area = area;
            this.rowHeight = rowHeight;
            this.count = count;
        }

        private int max() {
            // 30 rows of 12 in a 200-pixel area gives 160.
            return Math.max(0, count.getAsInt() * rowHeight - area.h());
        }

        public void render(final class_332 g, final int mouseX, final int mouseY, final Row row) {
            // Only pulls scroll down when the list has shrunk; it never raises it.
            scroll = Math.min(scroll, max()); // the count may have shrunk
            // Rows lose 5 pixels of width while the bar is shown.
            final int w = area.w() - (max() > 0 ? 5 : 0); // the bar's width back
            final int hovered = g.method_58135(mouseX, mouseY) ? rowAt(mouseX, mouseY) : -1;
            g.method_44379(area.x(), area.y(), area.right(), area.bottom());
            // Starts at the first row even partly visible: with scroll 30 and rowHeight 12 that is
            // row 2 at area.y − 6, drawn clipped.
            for (int i = scroll / rowHeight; i < count.getAsInt(); i++) {
                final int y = area.y() + i * rowHeight - scroll;
                // Stops at the first row that starts at or below the bottom edge.
                if (y >= area.bottom()) {
                    break;
                }
                row.render(g, i, area.x(), y, w, rowHeight, i == hovered);
            }
            g.method_44380();
            scrollbar(g, area, scroll, max());
        }

        /** The row under the pointer, or -1 when not over a row. */
        public int rowAt(final double mx, final double my) {
            // The bar strip counts as no row only while the bar is shown.
            if (!area.contains(mx, my) || max() > 0 && overBar(area, mx, my)) {
                return -1;
            }
            // 7 pixels into the area with scroll 30 and rowHeight 12 gives (7 + 30) / 12 = row 3;
            // space below the last row gives −1.
            final int i = (int) ((my - area.y() + scroll) / rowHeight);
            return i < count.getAsInt() ? i : -1;
        }

        /** Scrolls the minimum needed to bring [index] into view. */
        public void reveal(final int index) {
            final int top = index * rowHeight;
            // A row above the view brings its top to the top edge, a row below brings its bottom
            // to the bottom edge, and a visible row leaves the scroll alone. With rowHeight 12, h
            // 200 and scroll 0, index 20 gives max(0, 240 + 12 − 200) = 52.
            scroll = Math.max(0, Math.min(max(), Math.max(Math.min(scroll, top), top + rowHeight - area.h())));
        }

        public boolean mouseScrolled(final double mx, final double my, final double v) {
            if (!area.contains(mx, my)) {
                return false;
            }
            // One wheel notch moves one row height.
            scroll = Math.max(0, Math.min(max(), scroll - (int) Math.round(v * rowHeight)));
            return true;
        }

        /** Starts a bar drag if the press is on it; the caller then yields. */
        public boolean mouseClicked(final MouseButtonEvent event) {
            if (max() > 0 && event.button() == 0 && overBar(area, event.x(), event.y())) {
                draggingBar = true;
                // Only bar presses are handled; row clicks are read from rowAt.
                scroll = Math.max(0, Math.min(max(), barScroll(area, max(), event.y())));
                return true;
            }
            return false;
        }

        public boolean mouseDragged(final MouseButtonEvent event) {
            if (!draggingBar) {
                return false;
            }
            scroll = Math.max(0, Math.min(max(), barScroll(area, max(), event.y())));
            return true;
        }

        public boolean mouseReleased() {
            // Reports whether a drag was ended, so the caller knows the release was used.
            final boolean was = draggingBar;
            draggingBar = false;
            return was;
        }
    }

    public static void centred(
            final class_332 g, final class_2561 text, final int x, final int y, final int colour) {
        // x is the centre; an odd width leaves the extra pixel on the right.
        g.method_51439(font(), text, x - tw(text) / 2, y, colour, Theme.shadowed());
    }

    /**
     * A colour swatch: the RGB framed by a one-pixel black border.
     */
    public static void swatch(
            final class_332 g, final int x, final int y, final int w, final int h, final int rgb) {
        // A black fill, then the inner area with alpha forced to full, leaving a one-pixel black
        // border: 0x336699 draws as 0xFF336699.
        g.method_25294(x, y, x + w, y + h, 0xFF000000);
        g.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, 0xFF000000 | rgb);
    }

    /**
     * A block's icon, drawn as its item.
     */
    public static void blockIcon(final class_332 g, final class_2248 block, final int x, final int y) {
        blockIcon(g, new class_1799(block), x, y);
    }

    public static void blockIcon(final class_332 g, final class_1799 stack, final int x, final int y) {
        // An empty stack draws nothing.
        if (!stack.method_7960()) {
            g.method_51445(stack, x, y);
        }
    }
}
