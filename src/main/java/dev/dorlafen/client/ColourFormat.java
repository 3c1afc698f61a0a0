package dev.dorlafen.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Which space a colour is written in, everywhere it appears as text. */
@Environment(EnvType.CLIENT)
public enum ColourFormat {
  OKLCH,
  RGB,
  HSL
}
