package dev.dorlafen.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Which face or faces a search reads. */
@Environment(EnvType.CLIENT)
public enum FaceChoice {
  ANY,
  TOP,
  SIDE,
  BOTTOM,
  NORTH,
  SOUTH,
  WEST,
  EAST
}
