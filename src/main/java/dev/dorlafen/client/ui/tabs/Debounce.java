package dev.dorlafen.client.ui.tabs;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Debounce for work a keystroke would restart: requests are marked, and polling hands back a
 * new run id once per pending request, so only the newest run applies its result.
 */
@Environment(EnvType.CLIENT)
public final class Debounce {
	private boolean wanted;
	private int generation;

	public void request() { wanted = true; }

	/** A request is waiting to become a run. */
	public boolean pending() { return wanted; }

	/** The run id once the pending work should start, {@code -1} while nothing is waiting. */
	public int poll() {
		if (!wanted) return -1;
		wanted = false;
		// Requests made before one poll collapse into a single run. Each poll moves the newest id
		// on, so an older run's current() turns false.
		return ++generation;
	}

	/** Whether a run's id is still the newest - how a finished run knows it may apply. */
	public boolean current(int run) { return run == generation; }
}
