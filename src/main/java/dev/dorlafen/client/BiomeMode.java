package dev.dorlafen.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Which biome a tinted block samples. */
@Environment(EnvType.CLIENT)
public enum BiomeMode {
  HERE,
  CHOSEN,
  ALL
}
