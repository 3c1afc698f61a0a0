package dev.dorlafen.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** How a config fills its area. */
@Environment(EnvType.CLIENT)
public enum LayoutChoice {
  STRIP,
  WALL,
  PATCH_GRID,
  NOISE_CLUSTERS,
  HEIGHT_GRADIENT,
  DITHER
}
