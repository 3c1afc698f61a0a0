package dev.dorlafen.client;

import dev.dorlafen.client.action.Capture;
import dev.dorlafen.client.action.Eyedropper;
import dev.dorlafen.client.action.HotbarFill;
import dev.dorlafen.client.export.ExportCommand;
import dev.dorlafen.client.ui.ChromaScreen;
import dev.dorlafen.client.ui.tabs.ExploreTab;
import dev.dorlafen.client.ui.tabs.GradientTab;
import dev.dorlafen.client.ui.tabs.MatchTab;
import dev.dorlafen.client.ui.tabs.PalettesTab;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The once-only part. Each loader's entrypoint builds a {@link ClientPlatform}, hands it over, and
 * calls {@link #init}; everything else reaches the mod through {@link #platform}.
 */
@Environment(EnvType.CLIENT)
public final class DorlaFenClient {

	/** The mod id. */
	public static final String MOD_ID = "dorlafen";

	private DorlaFenClient() {}

	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	/** Where the mod meets the loader. Null until {@link #init}. */
	public static ClientPlatform platform;

	public static void init(ClientPlatform loader) {
		// This is assigned first, so anything the calls below reach already sees the platform.
		platform = loader;
		ModSettings.load();
		// The key fields stay null until this runs, so tick must not run before init.
		Keys.create();
		ExportCommand.register();
		PaletteSink.setCurrent(PaletteStore.get());
		Keys.onEyedropper = Eyedropper::press;
		Capture.install();

		ChromaScreen.registerTab("match", MatchTab::new, 0);
		ChromaScreen.registerTab(
				"gradient", GradientTab::new, 10);
		ChromaScreen.registerTab(
				"palettes", PalettesTab::new, 20);
		ChromaScreen.registerTab(
				"explore", ExploreTab::new, 30);
	}

	/** The tab to open on the next tick; null when nothing is pending. */
	private static String openNext;

	public static void tick(class_310 mc) {
		// Open the tab requested through openWindowSoon.
		if (openNext != null) {
			// The field is cleared before opening, so a request made during open() is kept for the
			// next tick and not wiped.
			String tab = openNext;
			openNext = null;
			ChromaScreen.open(tab);
		}
		// Every queued press is drained. A press made while a screen is open is dropped, not held
		// for later.
		while (Keys.OPEN.method_1436()) {
			if (mc.field_1755 == null) openWindow();
		}
		while (Keys.PIN.method_1436()) {
			// Only while no screen is open.
			if (mc.field_1755 == null) ChromaScreen.togglePin();
		}
		// These are polled until false with no action, so no press of these keys acts from this
		// loop.
		while (Keys.FULLSCREEN.method_1436()) {}
		while (Keys.RECIPE.method_1436()) {}
		while (Keys.EYEDROPPER.method_1436()) {
			if (mc.field_1755 == null) Keys.onEyedropper.run();
		}
		while (Keys.CAPTURE.method_1436()) {
			if (mc.field_1755 == null) Keys.onCapture.run();
		}
		// These run on every tick, whether or not a screen is open.
		Capture.tick(mc);
		HotbarFill.tick();
	}

	public static void openWindow() {
		ChromaScreen.open(null);
	}

	/**
	 * Open the window on the next tick, with the given tab selected. Meant for chat and command
	 * handlers, which run while the screen that made them is still closing.
	 */
	public static void openWindowSoon(String tabId) {
		// Only the last request before the next tick is kept.
		openNext = tabId;
	}
}
