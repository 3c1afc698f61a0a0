/*
 * Passes values between tabs through public static fields; the class has no methods, so setting
 * and clearing each field is left to its callers.
 */
package dev.dorlafen.client.ui;

import dev.dorlafen.core.palette.PaletteEntry;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Cross-tab state: set before switching tabs, consumed on arrival.
 */
@Environment(EnvType.CLIENT)
public final class Handoff {
    public static Object matchTarget;
    public static String matchFilter;
    public static Object gradientSeed;
    public static List<PaletteEntry> exploreHighlight;
    private Handoff() {
    }
}
