package dev.dorlafen.core.color;

/**
 * Colour statistics of a block texture, measured at every {@link Scale}.
 *
 * <p>Pixels with alpha below {@link #ALPHA_CUTOFF} are ignored; everything
 * else is alpha-weighted.
 */
public final class TextureStats {

  /** Pixels with alpha below this are ignored. */
  public static final int ALPHA_CUTOFF = 16;

  /**
   * Order matters here: building the stats assumes T16 comes first and each later scale has half
   * the side of the one before, ending at the single-texel T1.
   */
  private static final Scale[] SCALES = Scale.values();

  private final int[][] pixels;
  private final Distribution[] distributions;
  private final Color mean;
  private final double coverage;
  private final double spread;
  private final double[] fullAlpha;

  private TextureStats(
    int[][] pixels,
    Distribution[] distributions,
    Color mean,
    double coverage,
    double[] fullAlpha
  ) {
    this.fullAlpha = fullAlpha;
    // Computed from the pixels passed in, so a tinted copy gets its own spread while reusing the
    // untinted alpha weights.
    spread = spread(pixels[Scale.T16.ordinal()], fullAlpha);
    this.pixels = pixels;
    this.distributions = distributions;
    this.mean = mean;
    this.coverage = coverage;
  }

  /**
   * Analyse a texture.
   *
   * @param argb {@code width * height} pixels, row-major from the top left
   * @param width a multiple of 16, at least 16
   * @param height a multiple of 16, at least 16
   */
  public static TextureStats of(int[] argb, int width, int height) {
    if (width < 16 || height < 16 || width % 16 != 0 || height % 16 != 0) {
      throw new IllegalArgumentException(
        "Texture sides must be multiples of 16, not " + width + " by " + height
      );
    }
    if (argb.length != width * height) {
      throw new IllegalArgumentException(
        "Expected " + (width * height) + " pixels, not " + argb.length
      );
    }
    // Source pixels per grid cell along each side; a 32x32 texture gives 2, so each cell averages
    // a 2x2 block.
    int bw = width / 16;
    int bh = height / 16;
    // Alpha-weighted linear RGB per cell of a 16x16 grid: [r, g, b, alpha].
    double[][] grid = new double[256][4];
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        int p = argb[y * width + x];
        int alpha = p >>> 24;
        // These pixels add neither colour nor coverage, so a cell made only of them ends with
        // alpha 0.
        if (alpha < ALPHA_CUTOFF) continue;
        // Dividing by the cell's pixel count makes a fully opaque cell sum to exactly 1, keeping
        // alpha in [0, 1]; at 32x32 one opaque pixel adds 0.25.
        double a = (alpha / 255.0) / (bw * bh);
        double[] cell = grid[(y / bh) * 16 + x / bw];
        // Colour is premultiplied by alpha and summed in linear light; packed divides the alpha
        // back out.
        cell[0] += Color.linear((p >> 16) & 0xff) * a;
        cell[1] += Color.linear((p >> 8) & 0xff) * a;
        cell[2] += Color.linear(p & 0xff) * a;
        cell[3] += a;
      }
    }
    int[][] pixels = new int[SCALES.length][];
    Distribution[] distributions = new Distribution[SCALES.length];
    double[] fullAlpha = null;
    for (Scale s : SCALES) {
      // The 16x16 grid already is T16; every other scale averages the previous grid down to
      // s.texels per side.
      if (s != Scale.T16) grid = halved(grid, s.texels);
      double[] alpha = new double[grid.length];
      for (int i = 0; i < alpha.length; i++) alpha[i] = grid[i][3];
      if (s == Scale.T16) fullAlpha = alpha;
      pixels[s.ordinal()] = packed(grid);
      distributions[s.ordinal()] = Distribution.ofPixels(pixels[s.ordinal()], alpha);
    }
    // After the loop grid holds the single T1 cell, whose alpha is the coverage of the whole
    // block.
    return new TextureStats(
      pixels,
      distributions,
      Color.ofRgb(pixels[Scale.T1.ordinal()][0]),
      grid[0][3],
      fullAlpha
    );
  }

  /**
   * side is the output side; the input is 2*side square, and four input cells average into each
   * output cell with colour still premultiplied.
   */
  private static double[][] halved(double[][] grid, int side) {
    double[][] out = new double[side * side][4];
    for (int y = 0; y < 2 * side; y++) {
      for (int x = 0; x < 2 * side; x++) {
        double[] cell = out[(y / 2) * side + x / 2];
        for (int i = 0; i < 4; i++) cell[i] += grid[y * side * 2 + x][i] / 4;
      }
    }
    return out;
  }

  private static int[] packed(double[][] grid) {
    int[] out = new int[grid.length];
    for (int i = 0; i < out.length; i++) {
      double a = grid[i][3];
      // Empty cells stay 0, transparent black. A tiny nonzero alpha can still round to 0 while its
      // colour is packed.
      if (a == 0) continue;
      int alpha = (int) Math.round(a * 255);
      out[i] = alpha << 24| Color.pack(new double[] { grid[i][0] / a, grid[i][1] / a, grid[i][2] / a });
    }
    return out;
  }

  private static double spread(int[] argb, double[] weights) {
    double l = 0, a = 0, b = 0, total = 0;
    Oklab[] labs = new Oklab[argb.length];
    for (int i = 0; i < argb.length; i++) {
      // Zero-weight texels leave labs null, which the second pass skips.
      if (weights[i] == 0) continue;
      labs[i] = Color.ofRgb(argb[i]).oklab();
      l += labs[i].l() * weights[i];
      a += labs[i].a() * weights[i];
      b += labs[i].b() * weights[i];
      total += weights[i];
    }
    // A fully transparent texture has spread 0.
    if (total == 0) return 0;
    Oklab centre = new Oklab(l / total, a / total, b / total);
    double squares = 0;
    for (int i = 0; i < argb.length; i++) {
      if (labs[i] == null) continue;
      double d = labs[i].distance(centre);
      squares += d * d * weights[i];
    }
    return Math.sqrt(squares / total);
  }

  /**
   * Average colour over the texture.
   * The mean is the same at every scale, so the argument never matters.
   */
  public Color mean(Scale s) {
    return mean;
  }

  /** Colour distribution of the pixels at this scale, alpha-weighted. */
  public Distribution distribution(Scale s) {
    return distributions[s.ordinal()];
  }

  /** How much of the block the texture covers, in [0, 1]; same at every scale. */
  public double coverage() {
    return coverage;
  }

  /**
   * How varied the texture looks: the alpha-weighted standard deviation of
   * the finest-scale pixels' OKLab distance from their mean colour.
   */
  public double spread() {
    return spread;
  }

  /** The badge {@link #spread} earns. */
  public Badge badge() {
    return Badge.of(spread);
  }

  /**
   * Every texel's colour and alpha at this scale, packed
   * {@code 0xAARRGGBB}, row-major; a copy.
   */
  public int[] pixels(Scale s) {
    return pixels[s.ordinal()].clone();
  }

  /** The same statistics after {@link Color#tint}. */
  public TextureStats tinted(int rgb) {
    int[][] tinted = new int[SCALES.length][];
    Distribution[] dists = new Distribution[SCALES.length];
    for (int s = 0; s < SCALES.length; s++) {
      tinted[s] = new int[pixels[s].length];
      for (int i = 0; i < tinted[s].length; i++) {
        tinted[s][i] = Color.tint(pixels[s][i], rgb);
      }
      dists[s] = distributions[s].tinted(rgb);
    }
    // The mean is tinted directly rather than re-read from the tinted T1 texel; coverage and alpha
    // weights do not change under a tint.
    return new TextureStats(tinted, dists, mean.tinted(rgb), coverage, fullAlpha);
  }
}
