package dev.dorlafen.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** ARGB8 helpers, where the top byte is alpha. */
@Environment(EnvType.CLIENT)
public final class ARGB {

  private ARGB() {}

  public static int alpha(int argb) {
    // The unsigned shift keeps alpha in 0–255. 0x80000000 gives 128, not -128.
    return argb >>> 24;
  }

  public static int red(int argb) {
    return (argb >> 16) & 0xff;
  }

  public static int green(int argb) {
    return (argb >> 8) & 0xff;
  }

  public static int blue(int argb) {
    return argb & 0xff;
  }

  public static int color(int alpha, int red, int green, int blue) {
    // Nothing is masked, so each channel must already be 0–255 or it spills into its neighbour.
    return (alpha << 24) | (red << 16) | (green << 8) | blue;
  }

  /** The given RGB at full alpha. */
  public static int opaque(int argb) {
    return argb | 0xff000000;
  }

  /** White at the given alpha. */
  public static int white(float alpha) {
    return color(Math.round(Math.clamp(alpha, 0f, 1f) * 255f), 255, 255, 255);
  }

  /** Scale the alpha of an existing colour, leaving the RGB alone. */
  public static int multiplyAlpha(int argb, float factor) {
    return color(
        Math.round(alpha(argb) * Math.clamp(factor, 0f, 1f)), red(argb), green(argb), blue(argb));
  }

  /**
   * {@code t} is the distance toward {@code to}, each channel interpolated on its own. Not a
   * perceptually even blend.
   */
  public static int srgbLerp(float t, int from, int to) {
    return color(
        lerp(t, alpha(from), alpha(to)),
        lerp(t, red(from), red(to)),
        lerp(t, green(from), green(to)),
        lerp(t, blue(from), blue(to)));
  }

  private static int lerp(float t, int a, int b) {
    // t is not clamped, so t outside 0–1 can push a channel past 0–255. From 0 to 255 at t = 0.5
    // gives 127.5, which rounds to 128.
    return Math.round(a + (b - a) * t);
  }
}
