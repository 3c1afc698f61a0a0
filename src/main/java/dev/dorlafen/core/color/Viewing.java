package dev.dorlafen.core.color;

/**
 * Which texture scale can be read at a given distance: a pixel-projection
 * threshold in resolved-texel widths.
 */
public final class Viewing {

  public static final double FAR = Double.POSITIVE_INFINITY;

  /** Screen pixels needed to resolve one texel. */
  public static final double PIXELS_PER_RESOLVED_TEXEL = 4.0;

  private Viewing() {}

  /**
   * The finest scale whose texels are still resolvable at this distance.
   * {@code distanceBlocks <= 0} counts as infinitely close, which gives the
   * finest scale.
   */
  public static Scale scaleFor(double distanceBlocks, int windowHeightPx, double verticalFovDegrees) {
    // Texels per block the screen can resolve; 1080 px, a 70 degree field and 10 blocks give about
    // 77 px, 19 texels, so T16. Relies on Scale.values() being finest first.
    double texels = pixelsPerBlock(distanceBlocks, windowHeightPx, verticalFovDegrees)
      / PIXELS_PER_RESOLVED_TEXEL;
    for (Scale s : Scale.values()) {
      if (texels >= s.texels) return s;
    }
    return Scale.T1;
  }

  /**
   * The distances, in blocks, up to which each scale but the last can still
   * be resolved, finest first.
   */
  public static double[] blockMarks(int windowHeightPx, double verticalFovDegrees) {
    double[] marks = new double[Scale.values().length - 1];
    double atOneBlock = pixelsPerBlock(1, windowHeightPx, verticalFovDegrees);
    for (int i = 0; i < marks.length; i++) {
      // Pixels per block fall as 1/distance, so this is where resolution drops to this scale's
      // side; at 1080 px and 70 degrees T16 ends near 12 blocks.
      marks[i] = atOneBlock / (PIXELS_PER_RESOLVED_TEXEL * Scale.values()[i].texels);
    }
    return marks;
  }

  private static double pixelsPerBlock(double distanceBlocks, int windowHeightPx, double verticalFovDegrees) {
    if (distanceBlocks <= 0) return Double.POSITIVE_INFINITY;
    return windowHeightPx
      / (2 * distanceBlocks * Math.tan(Math.toRadians(verticalFovDegrees) / 2));
  }
}
