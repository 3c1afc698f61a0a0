package dev.dorlafen.client.ui;

import dev.dorlafen.client.ModSettings;
import dev.dorlafen.client.ThemeChoice;
import dev.dorlafen.client.index.BlockIndex;
import dev.dorlafen.client.input.CharacterEvent;
import dev.dorlafen.client.input.KeyEvent;
import dev.dorlafen.client.input.MouseButtonEvent;
import dev.dorlafen.core.color.Color;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_459;
import net.minecraft.class_5676;
import net.minecraft.class_6382;
import net.minecraft.class_6599;
import net.minecraft.class_7919;

/**
 * A settings screen of your own: search-filtered groups of controls over one
 * scrolling widget tree. Search matches a setting's label and tooltip; the footer
 * also opens the Minecraft keybind screen for the mod's keys. Changes apply live.
 */
@Environment(EnvType.CLIENT)
public final class SettingsScreen extends class_437 {
    /**
     * Height of the title bar; the scrolling list starts below it.
     */
    private static final int TOP = 24;
    /**
     * Height of the footer bar that holds the four buttons.
     */
    private static final int BOTTOM = 26;
    /**
     * Vertical step per setting row.
     */
    private static final int ROW = 20;
    /**
     * Vertical step from a group heading to its first row.
     */
    private static final int HEADING = 22;
    private static final int CONTROL_W = 130;
    /**
     * Minimum margin kept on each side of the column.
     */
    private static final int M = 12;
    private static final int GAP = 2;
    /**
     * Pseudo-setting name for the keybinds row. It is not a ModSettings entry, so control()
     * handles it before any type lookup.
     */
    private static final String MOD_KEYS = "modKeys";

    private final class_437 parent;
    /** Settings at open time — undo rebuilds individual groups from it. */
    private final Map<String, Object> atOpen = ModSettings.snapshot();
    private final Widgets list = new Widgets();
    /** What is typed in the search box. */
    private String search = "";
    private class_342 searchField;
    /** Undo buttons by group, graded {@code changed since open} every frame. */
    private final Map<String, class_4185> undos = new HashMap<>();
    /**
     * True when the search left no group; render then draws the "search.none" line.
     */
    private boolean noRows;
    /**
     * Set by any change that needs fresh widgets; the next render rebuilds the list before
     * drawing.
     */
    private boolean stale;
    /** The open modal layer, or null. */
    private Popup popup;

    public SettingsScreen(class_437 parent) {
        super(class_2561.method_43471("settings.dorlafen.title"));
        this.parent = parent;
        list.wheelNeedsClick();
    }

    /**
     * Capped at 340, otherwise the screen width less both margins: 300 wide gives 276, 800 wide
     * gives 340.
     */
    private int columnWidth() {
        return Math.min(340, this.field_22789 - 2 * M);
    }

    /**
     * Centres the column: 800 wide with a 340 column gives 230.
     */
    private int left() {
        return (this.field_22789 - columnWidth()) / 2;
    }

    private static class_2561 tr(String key) {
        return class_2561.method_43471("settings.dorlafen." + key);
    }

    @Override
    protected void method_25426() {
        Theme.sync();
        int colW = columnWidth();
        int left = left();
        // The search sits in the title bar's right half: the title keeps its measured
        // width on the left, capped at half the column, and the box fills the rest.
        int titleW = Math.min(this.field_22793.method_27525(this.field_22785), colW / 2 - 8);
        int searchX = left + titleW + 8;
        searchField = new class_342(this.field_22793, searchX, 4, colW - titleW - 8, 16, tr("search"));
        searchField.method_1880(64);
        searchField.method_47404(tr("search"));
        // Restores the query across re-init, such as a resize.
        searchField.method_1852(search);
        searchField.method_1863(text -> {
            search = text;
            buildList();
        });
        this.method_37063(searchField);

        // The footer's button widths fit their labels plus padding; when the column is
        // too narrow to hold them all, they all narrow together.
        class_2561 keys = tr("keys");
        class_2561 resetAll = tr("reset_all");
        class_2561 undoAll = tr("undo_all");
        class_2561 done = class_2561.method_43471("gui.done");
        // Button widths in footer order: keys, undo all, reset all, done.
        int[] w = {Widgets.buttonWidth(keys) + 6, Widgets.buttonWidth(undoAll),
                Widgets.buttonWidth(resetAll), Widgets.buttonWidth(done) + 14};
        // Four buttons need three gaps between them.
        int room = colW - 3 * GAP;
        int wanted = w[0] + w[1] + w[2] + w[3];
        if (wanted > room) {
            for (int i = 0; i < w.length; i++) {
                // Multiplying before dividing keeps precision, and flooring keeps the sum within
                // room. Widths 60, 70, 80, 50 (260) in room 200 become 46, 53, 61, 38 (198).
                w[i] = w[i] * room / wanted;
            }
        }
        // Buttons are 18 tall and sit 4 below the footer's top edge.
        int by = this.field_22790 - BOTTOM + 4;
        int right = left + colW;
        this.method_37063(class_4185.method_46430(keys, button -> openKeys())
                .method_46434(left, by, w[0], 18).method_46436(class_7919.method_47407(tr("keys.tip")))
                .method_46431());
        this.method_37063(class_4185.method_46430(done, button -> this.method_25419())
                .method_46434(right - w[3], by, w[3], 18).method_46431());
        this.method_37063(class_4185.method_46430(resetAll, button -> open(new Confirm()))
                .method_46434(right - w[3] - GAP - w[2], by, w[2], 18)
                .method_46436(class_7919.method_47407(tr("reset_all.tip"))).method_46431());
        class_4185 undoAllButton = this.method_37063(class_4185.method_46430(undoAll, button -> {
            // Restores every group at once; window settings may be among them, so the editor
            // window reloads too.
            ModSettings.restore(atOpen);
            applied(true);
        }).method_46434(right - w[3] - 2 * GAP - w[2] - w[1], by, w[1], 18).method_46431());

        // buildList runs first. It drops every non-empty undo key, and the footer's entry under ""
        // must survive it.
        buildList();
        undos.put("", undoAllButton);
        // Rebuilds clear every widget but keep the edits, so the undo button's state
        // must be computed again from the changed-since-open state.
        showUndo("", undoAllButton);
        // On a resize the open modal is laid out again against the new size.
        if (popup != null) {
            popup.layout(this.field_22789, this.field_22790);
        }
    }

    /**
     * Search text for a setting: its label and its tooltip, joined by a space.
     */
    private static String text(String name) {
        return tr(name).getString() + " " + tr(name + ".tip").getString();
    }

    private void buildList() {
        stale = false;
        list.clear();
        // Group undo buttons belong to the list widgets just cleared. The "" entry is the footer
        // button and stays.
        undos.keySet().removeIf(group -> !group.isEmpty());
        // The keybinds row folds into the Integrations group like a setting,
        // and window memory never appears as a row.
        Map<String, List<String>> rows = new LinkedHashMap<>();
        ModSettings.GROUPS.forEach((group, entries) -> rows.put(group,
                entries.stream().filter(entry -> !ModSettings.WINDOW_MEMORY.contains(entry)).toList()));
        // Only when the Integrations group exists; the keybinds row then comes first in it.
        rows.computeIfPresent("integrations",
                (group, entries) -> Stream.concat(Stream.of(MOD_KEYS), entries.stream()).toList());
        Map<String, List<String>> shown = SettingsFilter.filter(rows, search, SettingsScreen::text);
        noRows = shown.isEmpty();
        int colW = columnWidth();
        int left = left();
        int y = 26;
        for (Map.Entry<String, List<String>> entry : shown.entrySet()) {
            String groupId = entry.getKey();
            list.label(left, y + 8, tr("group." + groupId), Theme.STRONG);
            class_2561 reset = tr("reset");
            class_2561 undo = tr("undo");
            // Heading buttons are right-aligned: reset at the column's edge, undo left of it,
            // refresh left of undo.
            int x = left + colW - Widgets.buttonWidth(reset);
            list.button(x, y + 4, reset, () -> {
                ModSettings.reset(groupId);
                // Only the window group's reset reloads the editor window.
                applied(groupId.equals("window"));
            }).method_47400(class_7919.method_47407(tr("reset.tip")));
            x -= GAP + Widgets.buttonWidth(undo);
            undos.put(groupId, list.button(x, y + 4, undo, () -> {
                ModSettings.restore(groupId, atOpen);
                applied(groupId.equals("window"));
            }));
            showUndo(groupId, undos.get(groupId));
            if (groupId.equals("index")) {
                class_2561 rebuild = tr("refresh");
                list.button(x - GAP - Widgets.buttonWidth(rebuild), y + 4, rebuild,
                        () -> BlockIndex.get().rebuild())
                        .method_47400(class_7919.method_47407(tr("refresh.tip")));
            }
            y += HEADING;
            for (String name : entry.getValue()) {
                list.label(left + 4, y + 4, tr(name), Theme.SOFT);
                control(name, left + colW - CONTROL_W, y, tr(name + ".tip"));
                y += ROW;
            }
            y += 4; // a breath between groups
        }
        // The viewport spans between the two bars; the content height is everything laid out below
        // TOP.
        list.viewport(new Bounds(0, TOP, this.field_22789, this.field_22790 - TOP - BOTTOM), y - TOP);
    }

    /** The funnel every control change runs through: marks the list for a rebuild,
     *  and reloads the editor's window when window settings changed. */
    private void applied(boolean window) {
        stale = true;
        if (window && parent instanceof ChromaScreen editor) {
            editor.reloadWindow();
        }
    }

    /**
     * An empty group name means the whole settings set.
     */
    private static boolean changed(String group, Map<String, Object> since) {
        return group.isEmpty() ? ModSettings.changedSince(since) : ModSettings.changedSince(group, since);
    }

    /** Grade one group's undo button to its state: inactive while nothing in the group
     *  differs from the open-time settings, active once something does, with a tooltip
     *  to match. */
    private void showUndo(String group, class_4185 undo) {
        boolean edited = changed(group, atOpen);
        // Greys out the button while the group still matches its open-time values.
        undo.field_22763 = edited;
        String key = group.isEmpty() ? "undo_all" : "undo";
        undo.method_47400(
                class_7919.method_47407(tr(edited ? key + ".tip" : key + ".none")));
    }

    /** Raise a modal layer; the screen's widgets lose focus beneath it. */
    private void open(Popup next) {
        popup = next;
        // Both the screen and the list drop focus, so typing cannot reach a field under the modal.
        this.method_25395(null);
        list.method_25395(null);
        next.layout(this.field_22789, this.field_22790);
    }

    /** Reset everything to defaults — confirmed first. */
    @Environment(EnvType.CLIENT)
    private final class Confirm extends Popup {
        private static final int W = 200;

        Confirm() {
            // Closing the dialog clears the screen's modal.
            super(tr("reset_all"), W, 58, () -> popup = null);
        }

        @Override
        protected void build(Bounds in) {
            class_2561 yes = tr("reset_all");
            class_2561 no = class_2561.method_43471("gui.cancel");
            int right = in.right();
            int cancelW = Widgets.buttonWidth(no);
            int yesW = Widgets.buttonWidth(yes);
            int y = in.bottom() - 16;
            widgets.button(right - cancelW, y, no, this::close);
            // Cancel is rightmost, with the confirm button to its left.
            widgets.button(right - cancelW - GAP - yesW, y, yes, this::confirm);
        }

        @Override
        protected void draw(class_332 g, Bounds in, int mouseX, int mouseY) {
            g.method_51440(field_22793, tr("reset_all.confirm"), in.x(), in.y(), in.w(), Theme.TEXT);
        }

        @Override
        protected void confirm() {
            // Resets every group, the window group included, hence applied(true).
            ModSettings.reset();
            applied(true);
            close();
        }
    }

    /** Preview square of a colour setting, drawn from its current value every frame,
     *  so a colour edit updates the preview live. */
    @Environment(EnvType.CLIENT)
    private static final class Swatch extends class_339 {
        private final String setting;

        Swatch(int x, int y, String setting) {
            super(x, y, 16, 16, class_2561.method_43473());
            this.setting = setting;
            // Inactive, so the preview never takes clicks.
            this.field_22763 = false;
        }

        @Override
        protected void method_48579(class_332 g, int mouseX, int mouseY, float delta) {
            Widgets.swatch(g, method_46426(), method_46427(), field_22758, field_22759,
                    Theme.base(ThemeChoice.CUSTOM, (String) ModSettings.get(setting)));
        }

        @Override
        protected void method_47399(class_6382 builder) {
        }
    }

    private void control(String name, int x, int y, class_2561 tip) {
        if (name.equals(MOD_KEYS)) {
            list.button(x, y, CONTROL_W, tr("keys"), this::openKeys).method_47400(class_7919.method_47407(tip));
            return;
        }
        // The stored value's type picks the control.
        class_339 made = control(name, x, y, tip, ModSettings.type(name));
        // Cyclers take the tip when built, and inactive controls keep their own tooltip.
        if (!(made instanceof class_5676) && made.field_22763) {
            made.method_47400(class_7919.method_47407(tip));
        }
    }

    private class_339 control(String name, int x, int y, class_2561 tip, Class<?> type) {
        Object value = ModSettings.get(name);
        // Checked before the boolean branch, which would otherwise build a plain toggle.
        if (name.equals("dioramaPerspective")) {
            // A boolean under the hood, shown as a projection choice.
            return list.cycler(x, y, CONTROL_W, null, List.of(false, true), (Boolean) value,
                    v -> class_2561.method_43471("option.dorlafen.projection." + (v ? "perspective" : "orthographic")),
                    v -> ModSettings.set(name, v), tip);
        }
        if (type == boolean.class) {
            return list.toggle(x, y, CONTROL_W, null, (boolean) value, v -> ModSettings.set(name, v), tip);
        }
        if (type == int.class || type == double.class) {
            // Integers step by 1, doubles by 0.05, within the setting's own min and max.
            return list.spin(x, y, CONTROL_W, ((Number) value).doubleValue(), type == int.class ? 1 : 0.05,
                    ModSettings.min(name), ModSettings.max(name), type == int.class,
                    v -> ModSettings.set(name, v));
        }
        if (type.isEnum()) {
            // "option.dorlafen.<enum name>.<value>" — one lang key per possible value.
            String base = "option.dorlafen." + type.getSimpleName().toLowerCase(Locale.ROOT) + ".";
            return list.cycler(x, y, CONTROL_W, null, List.of(type.getEnumConstants()), value,
                    v -> class_2561.method_43471(base + ((Enum<?>) v).name().toLowerCase(Locale.ROOT)),
                    v -> {
                        ModSettings.set(name, v);
                        if (name.equals("theme")) {
                            stale = true; // colour-dependent labels and swatches rebuild
                        }
                    }, tip);
        }
        // Every type left after the branches above is a String.
        String text = (String) value;
        // A setting with a list of names becomes a cycler over those names.
        if (ModSettings.names(name) != null) {
            return list.cycler(x, y, CONTROL_W, null, ModSettings.names(name), text,
                    v -> class_2561.method_43471("option.dorlafen."
                            + name.toLowerCase(Locale.ROOT) + "." + v.toLowerCase(Locale.ROOT)),
                    v -> ModSettings.set(name, v), tip);
        }
        if (name.equals("startTab")) {
            List<String> ids = new ArrayList<>(ChromaScreen.tabIds());
            if (!ids.contains(text)) {
                ids.add(text); // keep a stored id that no current tab has
            }
            return list.cycler(x, y, CONTROL_W, null, ids, text,
                    v -> class_2561.method_43471("tab.dorlafen." + v),
                    v -> ModSettings.set(name, v), tip);
        }
        if (name.equals("customColour")) {
            // The swatch previews the colour, the button opens the colour dialog.
            list.add(new Swatch(x, y, name));
            class_4185 pick = list.button(x + 16 + GAP, y, CONTROL_W - 16 - GAP,
                    class_2561.method_43470(text.toUpperCase(Locale.ROOT)),
                    () -> open(new ColourDialog(tr(name),
                            Color.ofRgb(Theme.base(ThemeChoice.CUSTOM, ModSettings.customColour)),
                            picked -> {
                                ModSettings.set(name, picked.hex());
                                // Rebuild so the button's label shows the new hex value.
                                stale = true;
                            }, () -> popup = null)));
            // It only means something under the Custom theme — otherwise the button is
            // disabled and its tooltip says so.
            return ModSettings.theme == ThemeChoice.CUSTOM ? pick
                    : Widgets.disable(pick, tr(name + ".off"));
        }
        // One-element holder: the callback needs the field it belongs to before that field is
        // assigned.
        final class_342[] box = new class_342[1];
        box[0] = list.field(x, y, CONTROL_W, text,
                v -> box[0].method_1868(ModSettings.set(name, v) ? 0xFFE0E0E0 : Theme.FIELD_BAD));
        return box[0];
    }

    private void openKeys() {
        // This screen is the parent, so leaving the keybind screen comes back here.
        class_6599 keys = new class_6599(this, field_22787.field_1690);
        field_22787.method_1507(keys);
        // Scroll the controls list to this mod's category by counting the rows
        // (category headings and bindings) that come before it.
        class_304[] mappings = field_22787.field_1690.field_1839.clone();
        // The loop relies on the sort grouping each category's bindings together.
        Arrays.sort(mappings);
        int row = 0;
        String category = null;
        for (class_304 mapping : mappings) {
            if (!mapping.method_1423().equals(category)) {
                category = mapping.method_1423();
                // Stop before counting this mod's heading. One earlier category with 3 bindings
                // gives row 4, so the scroll is 80.
                if (category.equals("key.category.dorlafen.main")) {
                    break;
                }
                row++;
            }
            row++;
        }
        for (class_364 child : keys.method_25396()) {
            if (child instanceof class_459 binds) {
                // Each row is taken as 20 pixels tall.
                binds.method_25307(row * 20);
            }
        }
    }

    @Override
    public void method_25420(class_332 g, int mouseX, int mouseY, float delta) {
        super.method_25420(g, mouseX, mouseY, delta);
        // Window fill, then both bars, then a one-pixel border along each bar's inner edge.
        g.method_25294(0, 0, this.field_22789, this.field_22790, Theme.WINDOW);
        g.method_25294(0, 0, this.field_22789, TOP - 1, Theme.BAR);
        g.method_25294(0, this.field_22790 - BOTTOM + 1, this.field_22789, this.field_22790, Theme.BAR);
        g.method_25294(0, TOP - 1, this.field_22789, TOP, Theme.BORDER);
        g.method_25294(0, this.field_22790 - BOTTOM, this.field_22789, this.field_22790 - BOTTOM + 1, Theme.BORDER);
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        Theme.sync();
        if (stale) {
            // Colour-dependent labels and swatches must re-read the palette — same
            // frame, so nothing drawn below can show the stale one.
            buildList();
        }
        // Grade every group's undo by what actually changed — this also catches edits
        // that never went through applied().
        undos.forEach((group, undo) -> {
            // Only a change of state rebuilds the tooltip, not every frame.
            if (changed(group, atOpen) != undo.field_22763) {
                showUndo(group, undo);
            }
        });
        // Controls behind a modal must not keep hovering — their tooltips would leak
        // through.
        int mx = popup == null ? mouseX : -1;
        int my = popup == null ? mouseY : -1;
        super.method_25394(g, mx, my, delta);
        int left = left();
        // The title is trimmed to the space left of the search box, less an 8-pixel gap.
        g.method_51433(this.field_22793,
                this.field_22793.method_27523(this.field_22785.getString(), searchField.method_46426() - 8 - left),
                left, 8, Theme.STRONG, false);

        list.render(g, mx, my, delta);
        class_2561 none = tr("search.none");
        if (noRows) {
            g.method_51439(this.field_22793, none, (this.field_22789 - this.field_22793.method_27525(none)) / 2,
                    TOP + 16, Theme.DIM, false);
        }
        if (popup != null) {
            // The modal gets the real mouse position.
            popup.render(g, mouseX, mouseY, delta);
        }
        // Deferred tooltips are drawn last, above the list and the modal.
        DeferredTooltips.draw(g);
    }

    /**
     * An open modal takes every input event; nothing reaches the list or the screen's widgets.
     */
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        if (popup != null) {
            return popup.mouseClicked(event, doubled);
        }
        if (list.mouseClicked(event, doubled)) {
            this.method_25395(null); // a click in the list takes focus from the search box
            return true;
        }
        // Calls the superclass directly; this class's own method_25402 would come back here.
        return super.method_25402(event.x(), event.y(), event.button());
    }

    public boolean mouseReleased(MouseButtonEvent event) {
        if (popup != null) {
            return popup.mouseReleased(event);
        }
        return list.mouseReleased(event) || super.method_25406(event.x(), event.y(), event.button());
    }

    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        if (popup != null) {
            return popup.mouseDragged(event, dx, dy);
        }
        return list.mouseDragged(event, dx, dy) || super.method_25403(event.x(), event.y(), event.button(), dx, dy);
    }

    @Override
    public boolean method_25401(double mx, double my, double h, double v) {
        if (popup != null) {
            // Returns true either way.
            return popup.mouseScrolled(mx, my, h, v) || true; // the backdrop never scrolls the page
        }
        return list.method_25401(mx, my, h, v) || super.method_25401(mx, my, h, v);
    }

    public boolean keyPressed(KeyEvent event) {
        if (popup != null) {
            return popup.keyPressed(event);
        }
        if (event.isEscape()) {
            if (search.isEmpty()) {
                this.method_25419();
            } else {
                // Clearing the field goes through its responder, which updates search and rebuilds
                // the list.
                searchField.method_1852(""); // first Esc clears the search
            }
            return true;
        }
        return list.keyPressed(event) || super.method_25404(event.key(), event.scancode(), event.modifiers());
    }

    public boolean charTyped(CharacterEvent event) {
        if (popup != null) {
            return popup.charTyped(event);
        }
        return list.charTyped(event) || super.method_25400((char) event.codepoint(), event.modifiers());
    }

    @Override
    public boolean method_25402(double x, double y, int button) {
        // The legacy callbacks wrap their arguments into events and route to the event handlers
        // above.
        return mouseClicked(MouseButtonEvent.of(x, y, button), MouseButtonEvent.doubled(x, y, button));
    }

    @Override
    public boolean method_25406(double x, double y, int button) {
        return mouseReleased(MouseButtonEvent.of(x, y, button));
    }

    @Override
    public boolean method_25403(double x, double y, int button, double dx, double dy) {
        return mouseDragged(MouseButtonEvent.of(x, y, button), dx, dy);
    }

    @Override
    public boolean method_25404(int key, int scancode, int modifiers) {
        return keyPressed(new KeyEvent(key, scancode, modifiers));
    }

    @Override
    public boolean method_25400(char c, int modifiers) {
        return charTyped(new CharacterEvent(c, modifiers));
    }

    @Override
    public void method_25432() {
        // A modal still open when the screen goes away is closed first.
        if (popup != null) {
            popup.close();
        }
        // Settings are saved on every exit from this screen.
        ModSettings.save();
        super.method_25432();
    }

    @Override
    public void method_25419() {
        // Closing returns to the screen that opened this one.
        field_22787.method_1507(parent);
    }
}
