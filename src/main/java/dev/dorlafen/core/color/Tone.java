package dev.dorlafen.core.color;

/**
 * Whether a colour reads as warm, cool or neutral, from hue and chroma in
 * OKLCH.
 */
public enum Tone {
  WARM,
  COOL,
  NEUTRAL;

  /** Below this chroma a colour has no tone. */
  public static final double MIN_CHROMA = 0.03;

  /** Neutral below {@link #MIN_CHROMA}; otherwise warm, cool or neutral from hue. */
  public static Tone of(Oklch c) {
    if (c.c() < MIN_CHROMA) return NEUTRAL;
    double h = c.h();
    // Hue wraps at 360: warm runs from 330 through 0 to 90, cool from 150 to 300, and the gaps
    // between are neutral.
    if (h >= 330 || h <= 90) return WARM;
    if (h >= 150 && h <= 300) return COOL;
    return NEUTRAL;
  }
}
