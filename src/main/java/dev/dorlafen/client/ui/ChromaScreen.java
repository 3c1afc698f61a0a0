package dev.dorlafen.client.ui;

import dev.dorlafen.client.ARGB;
import dev.dorlafen.client.Keys;
import dev.dorlafen.client.ModSettings;
import dev.dorlafen.client.ThemeChoice;
import dev.dorlafen.client.TitleButtons;
import dev.dorlafen.client.action.ScreenPicker;
import dev.dorlafen.client.input.CharacterEvent;
import dev.dorlafen.client.input.KeyEvent;
import dev.dorlafen.client.input.MouseButtonEvent;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5481;
import net.minecraft.class_7919;

/**
 * Chroma Studio's top-level window: a chrome bar holding the tab row and the
 * close, pin and fullscreen buttons, plus a settings cog in the screen's
 * top-right corner. The window can be resized, moved and toggled to
 * fullscreen; the pin button is greyed out and shows a "no world" tooltip
 * whenever no level is loaded.
 *
 * <p>The <b>close</b> button dismisses the screen, and so does the open key.
 * The <b>pin</b> button hands the window to the pinned overlay, which keeps
 * rendering its open tab over the world after the screen closes. The
 * <b>fullscreen</b> button fills the screen; it is disabled while the screen
 * is too small and fullscreen is forced.
 *
 * <p>Tabs come from the {@link #REGISTRY}: {@link #registerTab} adds them.
 * The built-in ids start out as {@link PlaceholderTab}s. Tab panes are built
 * lazily on first use.
 */
@Environment(EnvType.CLIENT)
public final class ChromaScreen extends class_437 {
	/** A pending pick target handed between client subsystems; an {@code Object} so neither side needs the other's type. */
	public static Object pendingTarget;
	/** A tab factory plus its place in the bar's order. */
	@Environment(EnvType.CLIENT)
	private record Registered(String id, Supplier<Tab> factory, int order) {}

	/** The registered tabs, sorted by order. */
	private static final List<Registered> REGISTRY = new ArrayList<>();
	/** The tab left open in this session, so reopening lands on it. */
	private static String lastTab;
	/** The window kept alive as the pinned overlay, or null. */
	private static ChromaScreen pinned;
	/** A chrome button's width and height. */
	private static final int BUTTON_W = 16;
	/** The settings cog's size. */
	private static final int COG = 16;
	/** The gap between the cog and the screen's edges. */
	private static final int COG_MARGIN = 2;

	/**
	 * Registers {@code factory}'s tab, ordering it by {@code order} among
	 * everything else registered; replaces any tab already holding {@code id}.
	 */
	public static void registerTab(String id, Supplier<Tab> factory, int order) {
		// Drop any tab already under this id first, so re-registering an id replaces its factory
		// instead of adding a second cell.
		REGISTRY.removeIf(r -> r.id.equals(id));
		REGISTRY.add(new Registered(id, factory, order));
		// List.sort is stable, so tabs with equal order keep registration order, and a replaced
		// tab moves behind its equals.
		REGISTRY.sort(Comparator.comparingInt(Registered::order));
	}
	/** The registered tabs' ids, in bar order. */
	public static List<String> tabIds() {
		// An unmodifiable snapshot, so later registrations don't show up in a list already handed
		// out.
		return REGISTRY.stream().map(Registered::id).toList();
	}

	/**
	 * Opens the screen and, when {@code tabId} is non-null, selects that tab. A
	 * live {@link #pinned} window is adopted as the open screen rather than
	 * replaced, which also unpins it. Does nothing without a player.
	 */
	public static void open(String tabId) {
		class_310 client = class_310.method_1551();
		if (client.field_1724 == null) return;
		// An open chrome is reused as it is, so a second open only switches tabs.
		ChromaScreen screen = current();
		if (screen == null) {
			// Adopting the pinned window skips the constructor, so its tabs, window state and
			// selection carry over. Clearing pinned makes the overlay stop drawing it.
			screen = pinned != null ? pinned : new ChromaScreen();
			pinned = null;
			client.method_1507(screen);
		}
		// Unknown ids are ignored by select, leaving the remembered or start tab open.
		if (tabId != null) screen.select(tabId);
	}

	/** The open chrome, or null. */
	public static ChromaScreen current() {
		return class_310.method_1551().field_1755 instanceof ChromaScreen screen ? screen : null;
	}

	/** Whether the pinned overlay is live. */
	public static boolean isPinned() {
		return pinned != null;
	}

	/**
	 * The shared pin-toggle action: pins the open chrome, unpins a live overlay
	 * (closing its tabs), or -- only with a player present -- creates a fresh
	 * pinned overlay.
	 */
	public static void togglePin() {
		ChromaScreen screen = current();
		if (screen != null) {
			screen.pin();
		} else if (pinned != null) {
			// Unpinning without a screen is the end of these tabs' life, so they get their closed
			// call here.
			pinned.tabs.values().forEach(Tab::closed);
			pinned = null;
		} else if (class_310.method_1551().field_1724 != null) {
			// A fresh pinned window is never opened as a screen, so its width and height stay
			// unset until renderPinned copies them from the graphics.
			pinned = new ChromaScreen();
		}
	}

	private Window window = new Window();
	private final Map<String, Tab> tabs = new HashMap<>();
	/**
	 * Field initialisers run in declaration order, so tabs must be declared above this. Looking up
	 * lastTab or startTab builds that tab at once. Fallback order: last session tab, then the
	 * configured start tab, then the first registered. REGISTRY is never empty, because the static
	 * block registers four ids and registerTab only replaces.
	 */
	private String selected = tab(lastTab) != null
			? lastTab
			: tab(ModSettings.startTab) != null ? ModSettings.startTab : REGISTRY.getFirst().id;
	/** The last content area and the tab laid out into it: a change re-inits the tab. */
	private Bounds laidOut;
	/**
	 * Compared by reference: the same id gives the same cached Tab instance, so only a real tab
	 * switch re-inits.
	 */
	private Tab laidOutTab;
	// Mouse ownership by the gesture's origin, not by position: press inside the
	// open tab and every drag until release belongs to it. Release forwards only
	// to a press the tab owned.
	private boolean tabHasMouse;
	/** Set while the window hands itself to the pinned overlay ({@link #pin}), so {@link #method_25432} keeps the tabs alive. */
	private boolean pinning;
	/** The chrome buttons' indices as used by {@link #button}. */
	private static final int CLOSE = 0;
	private static final int PIN = 1;
	private static final int FULLSCREEN = 2;

	static {
		// Orders 0, 10, 20, 30 leave gaps so other tabs can register between the built-in ones.
		String[] comingSoon = {"match", "gradient", "palettes", "explore"};
		for (int i = 0; i < comingSoon.length; i++) {
			// Copied to a local so the lambda captures each id, not the loop index.
			String id = comingSoon[i];
			registerTab(id, () -> new PlaceholderTab(id), i * 10);
		}
	}

	private ChromaScreen() {
		super(class_2561.method_43471("screen.dorlafen.title"));
		// Records the resolved tab even when it came from a fallback.
		lastTab = selected;
	}

	/** The tab behind {@code id}, made on first use, or null. */
	public Tab tab(String id) {
		// Tabs are cached per window. An id with no registration returns null and nothing is
		// cached.
		if (id == null) return null;
		Tab made = tabs.get(id);
		if (made != null) return made;
		for (Registered reg : REGISTRY) {
			if (reg.id.equals(id)) {
				Tab tab = reg.factory.get();
				tabs.put(id, tab);
				return tab;
			}
		}
		return null;
	}
	/**
	 * Opens the tab behind {@code id}, remembers it for the next screen open,
	 * and lays it out over the content area.
	 */
	public void select(String id) {
		// An unknown id leaves the selection and the remembered tab untouched.
		if (tab(id) == null) return;
		selected = id;
		lastTab = id;
		// A press owned by the old tab must not send its drag or release to the new one.
		tabHasMouse = false;
		layout(false);
	}

	private Tab tab() { return tab(selected); }
	private boolean fullscreen() { return window.fullscreen(this.field_22789, this.field_22790); }
	private Bounds frame() { return window.frame(this.field_22789, this.field_22790); }
	private Bounds content() { return window.content(this.field_22789, this.field_22790); }

	/** Gives the open tab its (possibly new) area. */
	private void layout(boolean force) {
		Bounds b = content();
		Tab tab = tab();
		// Re-init only on a new area or a new tab, or when forced, so dragging without a size
		// change doesn't rebuild the tab each event.
		if (force || !b.equals(laidOut) || tab != laidOutTab) {
			laidOut = b;
			laidOutTab = tab;
			tab.init(b);
		}
	}

	@Override
	protected void method_25426() { layout(true); }

	@Override
	protected void method_48640() { layout(true); }

	@Override
	public boolean method_25421() { return false; }

	/** Draws the vanilla background only in fullscreen, and not while the screen picker is armed. */
	@Override
	public void method_25420(class_332 graphics, int mouseX, int mouseY, float tickDelta) {
		if (fullscreen() && !ScreenPicker.armed()) {
			super.method_25420(graphics, mouseX, mouseY, tickDelta);
		}
	}

	/** The cog's button rectangle, at the screen's top-right. */
	private Bounds cog() { return new Bounds(this.field_22789 - COG - COG_MARGIN, COG_MARGIN, COG, COG); }

	/** How far the chrome buttons shift left to clear the cog when the window's top-right runs under it; 0 otherwise. */
	private static int cogReserve(Bounds frame, int screenWidth) {
		// Worked example: COG 16 plus margins 2 gives 20. On a 320-wide screen the cog zone starts
		// at x 300, so a frame with top y under 20 and right edge at 320 shifts its buttons 20
		// left, ending at 300.
		boolean under = frame.y() < COG + 2 * COG_MARGIN;
		boolean intoCogColumn = frame.right() > screenWidth - COG - 2 * COG_MARGIN;
		return under && intoCogColumn ? frame.right() - (screenWidth - COG - 2 * COG_MARGIN) : 0;
	}

	/**
	 * The chrome button {@code which} steps in from the window's right, by
	 * {@link ModSettings#titleButtons} arrangement: the standard order is
	 * {@code [pin][fullscreen][close]}, while {@code FLIPPED} swaps pin and
	 * fullscreen to {@code [fullscreen][pin][close]}.
	 */
	private static Bounds button(Bounds frame, int screenWidth, int which) {
		// Standard order maps pin to slot 2 and fullscreen to slot 1. FLIPPED uses the index as
		// is. Close is always slot 0, the rightmost.
		int fromRight = ModSettings.titleButtons == TitleButtons.FLIPPED
				? which
				: switch (which) {
						case PIN -> 2;
						case FULLSCREEN -> 1;
						default -> which;
					};
		// Example: right edge 300 with no reserve puts close at x 284 and slot 2 at x 252.
		int x = frame.right() - cogReserve(frame, screenWidth) - (fromRight + 1) * BUTTON_W;
		return new Bounds(x, frame.y(), BUTTON_W, BUTTON_W);
	}

	/** The tab row's cell rectangles, sized to each tab's measured label. */
	private static List<Bounds> tabRects(Bounds frame, class_327 font) {
		List<Bounds> rects = new ArrayList<>();
		// One pixel in, clearing the window border.
		int x = frame.x() + 1;
		for (Registered reg : REGISTRY) {
			// Six pixels of padding each side of the label, matching the text drawn at x + 6 in
			// chrome. Cells are 16 tall, the bar's height.
			int width = font.method_27525(class_2561.method_43471("tab.dorlafen." + reg.id)) + 12;
			rects.add(new Bounds(x, frame.y(), width, Window.TITLE_H));
			x += width;
		}
		return rects;
	}

	@Override
	public void method_25394(class_332 graphics, int mouseX, int mouseY, float tickDelta) {
		// While picking, the whole window is hidden so the world or screen underneath can be
		// picked from. Only the picker and a crosshair are drawn.
		if (ScreenPicker.armed()) {
			ScreenPicker.render(graphics, mouseX, mouseY);
			Cursors.request(Cursors.Shape.CROSSHAIR);
			Cursors.apply();
			return;
		}
		method_25420(graphics, mouseX, mouseY, tickDelta);
		Theme.sync();
		Bounds frame = frame();
		Bounds content = content();

		// Hover belongs to the chrome only while the window isn't dragging and
		// the tab doesn't own the mouse.
		boolean free = !window.dragging() && !tabHasMouse;
		// Off-screen coordinates, so the chrome draws no hover while a drag or the tab holds the
		// mouse.
		int hx = free ? mouseX : -1, hy = free ? mouseY : -1;
		class_2561 tip = chrome(graphics, frame, fullscreen(), 1f, this.selected, true, hx, hy);
		// The tab renders behind a scissor at its own pane's bounds, so anything
		// straying past the pane is cut off.
		graphics.method_44379(content.x(), content.y(), content.right(), content.bottom());
		tab().render(graphics, content, mouseX, mouseY, tickDelta);
		graphics.method_44380();

		// The cog is drawn after the tab, so it stays on top even where the window reaches the
		// corner.
		Bounds cog = cog();
		boolean overCog = free && cog.contains(mouseX, mouseY);
		cog(graphics, cog, overCog ? Theme.TEXT : Theme.DIM);
		// The cog's tip overrides any chrome tip found under it.
		if (overCog) tip = class_2561.method_43471("window.dorlafen.settings");
		if (tip != null) {
			List<class_5481> lines = class_7919.method_47406(this.field_22787, tip);
			// Kept low enough that the tooltip clears the bar.
			DeferredTooltips.text(this.field_22793, lines, mouseX, Math.max(mouseY, 16 + (lines.size() - 1) * 2));
		}
		Cursors.Shape cursor = cursor(free ? window.gripAt(mouseX, mouseY, this.field_22789, this.field_22790) : Window.Grip.NONE);
		// Over the cog, the resize cursor is suppressed so a grip beneath it doesn't show.
		if (cursor != null && !overCog) Cursors.request(cursor);
		Cursors.apply();
		// Flushed last, so tooltips land above the tab and the cog.
		DeferredTooltips.draw(graphics);
	}

	/** The window's resize grips as cursor shapes: corners diagonal, edges axial, anything else none. */
	private static Cursors.Shape cursor(Window.Grip grip) {
		return switch (grip) {
			case NW, SE -> Cursors.Shape.RESIZE_NWSE;
			case NE, SW -> Cursors.Shape.RESIZE_NESW;
			case N, S -> Cursors.Shape.RESIZE_NS;
			case E, W -> Cursors.Shape.RESIZE_EW;
			default -> null;
		};
	}

	/**
	 * The shared chrome renderer: background, bar and tab row (plus the
	 * window buttons when {@code buttons}). Returns the tooltip for the
	 * bar button under the cursor, if any.
	 */
	private static class_2561 chrome(class_332 graphics, Bounds area, boolean fullscreen, float opacity, String selected, boolean buttons, int mouseX, int mouseY) {
		class_310 client = class_310.method_1551();
		class_327 font = client.field_1772;
		int screenWidth = graphics.method_51421();
		int screenHeight = graphics.method_51443();
		if (!fullscreen) {
			// Windowed: fill and border. Fullscreen fills only under a non-default theme.
			graphics.method_25294(area.x(), area.y(), area.right(), area.bottom(), ARGB.multiplyAlpha(Theme.WINDOW, opacity));
			graphics.method_49601(area.x(), area.y(), area.w(), area.h(), ARGB.multiplyAlpha(Theme.BORDER, opacity));
		} else if (ModSettings.theme != ThemeChoice.DEFAULT) {
			graphics.method_25294(area.x(), area.y(), area.right(), area.bottom(), ARGB.multiplyAlpha(Theme.WINDOW, opacity));
		}
		// Windowed, the bar sits inside the one-pixel border. Fullscreen, it runs edge to edge.
		int inset = fullscreen ? 0 : 1;
		graphics.method_25294(area.x() + inset, area.y() + inset, area.right() - inset, area.y() + Window.TITLE_H, ARGB.multiplyAlpha(Theme.BAR, opacity));

		List<Bounds> rects = tabRects(area, font);
		for (int i = 0; i < rects.size(); i++) {
			Bounds r = rects.get(i);
			// Index i lines up because tabRects walks REGISTRY in the same order.
			String id = REGISTRY.get(i).id;
			boolean on = id.equals(selected);
			boolean over = r.contains(mouseX, mouseY);
			if (over && !on) graphics.method_25294(r.x(), r.y() + 1, r.right(), r.bottom(), ARGB.multiplyAlpha(Theme.SELECTED, opacity));
			graphics.method_51439(font, class_2561.method_43471("tab.dorlafen." + id), r.x() + 6, r.y() + 4, ARGB.multiplyAlpha(on ? Theme.TEXT : Theme.DIM, opacity), false);
			if (on) graphics.method_25294(r.x() + 3, r.bottom() - 2, r.right() - 3, r.bottom() - 1, ARGB.multiplyAlpha(Theme.ACCENT, opacity));
		}

		// The window buttons, placed by {@link #button}; mouse handling reads the
		// same mapping, so drawing and routing agree.
		class_2561 tip = null;
		if (!buttons) return tip;
		boolean forced = Window.forced(screenWidth, screenHeight);
		boolean inWorld = client.field_1687 != null;
		for (int which = CLOSE; which <= FULLSCREEN; which++) {
			Bounds b = button(area, screenWidth, which);
			// Close is always usable. Pin needs a loaded level. Fullscreen is off while forced.
			boolean usable = which == FULLSCREEN ? !forced : (which != PIN || inWorld);
			boolean over = b.contains(mouseX, mouseY);
			if (over && usable) graphics.method_25294(b.x(), b.y() + 1, b.right(), b.bottom(), ARGB.multiplyAlpha(which == CLOSE ? Theme.DANGER : Theme.SELECTED, opacity));
			// Glyphs drawn from fills, centred on the button.
			int colour = ARGB.multiplyAlpha(!usable ? Theme.GREYED : over ? Theme.TEXT : Theme.DIM, opacity);
			int cx = b.x() + b.w() / 2;
			int cy = b.y() + b.h() / 2;
			switch (which) {
				case CLOSE -> { // ×
					// Two six-pixel diagonals, from -3 to 2 around the centre.
					for (int i = -3; i <= 2; i++) {
						graphics.method_25294(cx + i, cy + i, cx + i + 1, cy + i + 1, colour);
						graphics.method_25294(cx + i, cy - 1 - i, cx + i + 1, cy - i, colour);
					}
				}
				case PIN -> { // pin: head, crossbar and needle
					graphics.method_25294(cx - 2, cy - 4, cx + 2, cy - 1, colour);
					graphics.method_25294(cx - 3, cy - 1, cx + 3, cy, colour);
					graphics.method_25294(cx - 1, cy, cx + 1, cy + 4, colour);
				}
				default -> { // fullscreen: two overlapping panes; windowed: one pane with a title bar
					if (fullscreen) {
						graphics.method_49601(cx - 2, cy - 4, 6, 6, colour);
						// Filling the front pane with the bar colour hides the back pane's lines
						// where the two overlap.
						graphics.method_25294(cx - 4, cy - 2, cx + 2, cy + 4, ARGB.multiplyAlpha(Theme.BAR, opacity));
						graphics.method_49601(cx - 4, cy - 2, 6, 6, colour);
					} else {
						graphics.method_49601(cx - 4, cy - 4, 8, 8, colour);
						graphics.method_25294(cx - 4, cy - 4, cx + 4, cy - 2, colour);
					}
				}
			}
			// The tip is shown even over a disabled button, which is how the no-world and forced
			// messages appear.
			if (over) tip = class_2561.method_43471(switch (which) {
				case CLOSE -> "window.dorlafen.close";
				case PIN -> inWorld ? "window.dorlafen.pin" : "window.dorlafen.pin.no_world";
				default -> forced ? "window.dorlafen.fullscreen.forced"
						: fullscreen ? "window.dorlafen.windowed"
								: "window.dorlafen.fullscreen";
			});
		}
		return tip;
	}

	/** The settings cog: a square body with a cross through it, four diagonal teeth and a hollow centre. */
	private static void cog(class_332 graphics, Bounds b, int colour) {
		int cx = b.x() + b.w() / 2;
		int cy = b.y() + b.h() / 2;
		// Clear the ground back to the bar first.
		graphics.method_25294(b.x(), b.y(), b.right(), b.bottom(), Theme.BAR);
		graphics.method_25294(cx - 4, cy - 4, cx + 4, cy + 4, colour);
		graphics.method_25294(cx - 1, cy - 6, cx + 1, cy + 6, colour);
		graphics.method_25294(cx - 6, cy - 1, cx + 6, cy + 1, colour);
		graphics.method_25294(cx - 5, cy - 5, cx - 3, cy - 3, colour);
		graphics.method_25294(cx + 3, cy - 5, cx + 5, cy - 3, colour);
		graphics.method_25294(cx - 5, cy + 3, cx - 3, cy + 5, colour);
		graphics.method_25294(cx + 3, cy + 3, cx + 5, cy + 5, colour);
		// Punches the hollow centre back out of the body.
		graphics.method_25294(cx - 2, cy - 2, cx + 2, cy + 2, Theme.BAR);
	}

	/**
	 * Renders the pinned overlay while no chrome screen is open: the window
	 * without buttons, at the pinned opacity, with its open tab's pinned view.
	 */
	static void renderPinned(class_332 graphics) {
		// Once the chrome is open, it draws the window itself.
		if (pinned == null || current() != null) return;
		Theme.sync();
		// The pinned window gets no resize calls, so it takes the screen size each frame.
		// layout(false) then re-inits its tab only when the area changed.
		pinned.field_22789 = graphics.method_51421();
		pinned.field_22790 = graphics.method_51443();
		pinned.layout(false);
		float opacity = (float) ModSettings.pinOpacity;
		// No buttons and no hover: the overlay doesn't take input.
		chrome(graphics, pinned.frame(), pinned.fullscreen(), opacity, pinned.selected, false, -1, -1);
		Bounds content = pinned.content();
		graphics.method_44379(content.x(), content.y(), content.right(), content.bottom());
		pinned.tab().renderPinned(graphics, content, opacity);
		graphics.method_44380();
	}

	public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
		double mx = event.x();
		double my = event.y();
		if (ScreenPicker.armed()) {
			// The pick mode owns the mouse: left picks, anything else cancels.
			if (event.button() == 0) ScreenPicker.click(mx, my);
			else ScreenPicker.cancel();
			return true;
		}
		Bounds frame = frame();
		// Each press starts without an owner. Only a press the tab accepts claims the mouse.
		tabHasMouse = false;
		if (event.button() == 0) {
			if (cog().contains(mx, my)) {
				// Only left clicks reach the cog, grips, buttons and tab row. Other buttons fall
				// through to the tab and the window keys.
				this.field_22787.method_1507(new SettingsScreen(this));
				return true;
			}
			// Resize grips and chrome are hit before the tab.
			Window.Grip grip = window.gripAt(mx, my, this.field_22789, this.field_22790);
			// Edge and corner grips win over buttons that sit on the frame's edge.
			if (grip != Window.Grip.NONE && grip != Window.Grip.MOVE) {
				window.grab(grip, mx, my, this.field_22789, this.field_22790);
				return true;
			}
			if (button(frame, this.field_22789, CLOSE).contains(mx, my)) {
				method_25419();
				return true;
			}
			if (button(frame, this.field_22789, PIN).contains(mx, my)) {
				// Without a level the click is still consumed, so it doesn't fall through to a
				// move drag.
				if (this.field_22787.field_1687 != null) pin();
				return true;
			}
			if (button(frame, this.field_22789, FULLSCREEN).contains(mx, my)) {
				toggleFullscreen();
				return true;
			}
			List<Bounds> rects = tabRects(frame, this.field_22793);
			for (int i = 0; i < rects.size(); i++) {
				if (rects.get(i).contains(mx, my)) {
					select(REGISTRY.get(i).id);
					return true;
				}
			}
			// The move grip only wins once no button or tab took the click.
			if (grip == Window.Grip.MOVE) {
				window.grab(grip, mx, my, this.field_22789, this.field_22790);
				return true;
			}
		}
		// A tab can take a press only inside its content area.
		tabHasMouse = content().contains(mx, my) && tab().mouseClicked(event, doubled);
		// Checked only when the tab declined, so window keys bound to mouse buttons still fire.
		return tabHasMouse || windowKey(key -> key.method_1433(event.button()));
	}

	/** The window's own keys: the open key closes, pin pins (in a world), and the fullscreen key toggles. */
	private boolean windowKey(Predicate<class_304> pressed) {
		// The first matching key wins, in the order open, pin, fullscreen.
		if (pressed.test(Keys.OPEN)) method_25419();
		else if (pressed.test(Keys.PIN)) {
			if (this.field_22787.field_1687 != null) pin();
		}
		else if (pressed.test(Keys.FULLSCREEN)) toggleFullscreen();
		else return false;
		return true;
	}

	public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
		if (window.dragging()) {
			// layout runs only when dragTo reports a change.
			if (window.dragTo(event.x(), event.y(), this.field_22789, this.field_22790)) layout(false);
			return true;
		}
		return tabHasMouse && tab().mouseDragged(event, dx, dy);
	}

	public boolean mouseReleased(MouseButtonEvent event) {
		if (window.dragging()) {
			window.release();
			// Saved once on release rather than on every drag step.
			store();
			return true;
		}
		// The owner takes its own release no matter where the cursor ended.
		boolean had = tabHasMouse;
		tabHasMouse = false;
		// Without an owner, a release reaches the tab only inside its area.
		return (had || content().contains(event.x(), event.y())) && tab().mouseReleased(event);
	}

	@Override
	public boolean method_25401(double mx, double my, double horizontal, double vertical) {
		return content().contains(mx, my) && tab().mouseScrolled(mx, my, horizontal, vertical);
	}

	public boolean keyPressed(KeyEvent event) {
		// While the screen picker is armed, keys only cancel it (escape).
		if (ScreenPicker.armed()) {
			// Every key is swallowed while picking, so none reach the tab or the window keys.
			if (event.isEscape()) ScreenPicker.cancel();
			return true;
		}
		Tab tab = tab();
		// Escape lets the tab dismiss its own layer first, and only then closes.
		if (event.isEscape()) {
			if (!tab.dismiss()) method_25419();
			return true;
		}
		// The tab sees keys before the window keys, so it can take a key bound to open, pin or
		// fullscreen.
		if (tab.keyPressed(event)) return true;
		// A tab that is typing keeps its keys.
		return !tab.typing()
				&& windowKey(key -> key.method_1417(event.key(), event.scancode()));
	}

	public boolean charTyped(CharacterEvent event) {
		return tab().charTyped(event);
	}

	// The raw Screen hooks feed the same handlers through the event types, so a
	// tab needs only the typed entry points above.
	@Override
	public boolean method_25402(double x, double y, int button) {
		// Double-click detection runs on the raw press too, so both entry points carry the same
		// doubled flag.
		return mouseClicked(MouseButtonEvent.of(x, y, button), MouseButtonEvent.doubled(x, y, button));
	}
	@Override
	public boolean method_25403(double x, double y, int button, double dx, double dy) {
		return mouseDragged(MouseButtonEvent.of(x, y, button), dx, dy);
	}
	@Override
	public boolean method_25406(double x, double y, int button) {
		return mouseReleased(MouseButtonEvent.of(x, y, button));
	}
	@Override
	public boolean method_25404(int key, int scancode, int modifiers) {
		return keyPressed(new KeyEvent(key, scancode, modifiers));
	}
	@Override
	public boolean method_25400(char chr, int modifiers) {
		return charTyped(new CharacterEvent(chr, modifiers));
	}

	/** Toggles fullscreen (no-op when forced). */
	public void toggleFullscreen() {
		// The same check greys the button, so key, button and tooltip agree.
		if (Window.forced(this.field_22789, this.field_22790)) return;
		window.toggleFullscreen();
		store();
		layout(false);
	}

	/** Hands this window to the pinned overlay and closes the screen, keeping its tabs alive. */
	public void pin() {
		// Set before the screen is closed, because closing runs method_25432, which reads it.
		pinning = true;
		pinned = this;
		this.field_22787.method_1507(null);
	}

	/** Rebuilds the window state, e.g. after its settings changed. */
	void reloadWindow() { window = new Window(); }

	private void store() {
		window.store();
		ModSettings.save();
	}

	@Override
	public void method_25393() {
		tab().tick();
	}

	@Override
	public void method_25432() {
		// A dropped drag must not outlive the screen: reset the cursor, cancel the
		// picker, release the grip and store the window.
		Cursors.reset();
		// Runs on every close, pinning included, so no pick or grip survives into the overlay.
		ScreenPicker.cancel();
		window.release();
		tabHasMouse = false;
		store();
		// Tabs close only when the screen is dismissed outright; pinning hands
		// them over to {@link #pinned}.
		if (!pinning) tabs.values().forEach(Tab::closed);
		// Cleared so a later close of this same window, once adopted back from the overlay, closes
		// its tabs.
		pinning = false;
		super.method_25432();
	}
}
