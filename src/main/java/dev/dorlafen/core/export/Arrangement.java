package dev.dorlafen.core.export;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Where every entry sits in the structure: one entry index per cell,
 * {@link #AIR} where nothing goes, row-major.
 */
public final class Arrangement {

  public static final int AIR = -1;

  /** Largest side, in cells, of an arrangement. */
  public static final int MAX_SIZE = 256;

  /** How far, in rows, the height-gradient bands may stray. */
  private static final double RAGGED_ROWS = 1.0;

  private final int sizeX;
  private final int sizeY;
  private final int sizeZ;
  private final int placed;
  private final int[] cells;

  private Arrangement(int sizeX, int sizeY, int placed) {
    this.sizeX = sizeX;
    this.sizeY = sizeY;
    this.sizeZ = 1;
    this.placed = placed;
    cells = new int[sizeX * sizeY];
    Arrays.fill(cells, AIR);
  }

  /**
   * Arrange {@code weights} among the layout's cells.
   *
   * @throws IllegalArgumentException if there is nothing to arrange
   */
  public static Arrangement of(List<Integer> weights, LayoutOptions o) {
    int n = weights.size();
    if (n == 0) {
      throw new IllegalArgumentException("There are no entries to arrange");
    }
    int step = o.gap() ? 2 : 1;
    int spare = o.gap() ? 1 : 0;
    switch (o.layout()) {
      case STRIP, WALL -> {
        // One column per entry, with an air column between if asked; a wall
        // is the requested height, a strip one cell high.
        int fit = Math.min(n, (MAX_SIZE + spare) / step);
        // A strip ignores the requested height.
        int height = o.layout() == Layout.WALL ? clamp(o.height()) : 1;
        Arrangement a = new Arrangement(fit * step - spare, height, fit);
        for (int i = 0; i < fit; i++) {
          a.fill(i * step, 0, 1, height, i);
        }
        return a;
      }
      case PATCH_GRID -> {
        // Square patches in a near-square grid, as many as fit, filled row
        // by row starting from the highest row.
        int patch = clamp(o.patch());
        int pitch = patch + spare;
        // Patches per side within MAX_SIZE, the last needing no trailing gap; patch 3 with a gap
        // gives pitch 4 and 64 patches.
        int most = (MAX_SIZE + spare) / pitch;
        // 10 entries make 4 columns by 3 rows; at pitch 4 that is 15 by 11 cells.
        int cols = Math.min(most, (int) Math.ceil(Math.sqrt(n)));
        int rows = Math.min(most, (n + cols - 1) / cols);
        int fit = Math.min(n, cols * rows);
        Arrangement a = new Arrangement(
          cols * pitch - spare,
          rows * pitch - spare,
          fit
        );
        for (int i = 0; i < fit; i++) {
          // Rows count down, so entry 0 sits at the left end of the highest y.
          a.fill(i % cols * pitch, (rows - 1 - i / cols) * pitch, patch, patch, i);
        }
        return a;
      }
      default -> {
        // placed is n here even when the area is too small for every entry to get a cell.
        Arrangement a = new Arrangement(clamp(o.width()), clamp(o.height()), n);
        double[] ends = cumulative(weights);
        switch (o.layout()) {
          case NOISE_CLUSTERS -> a.noiseClusters(ends, o.seed());
          case HEIGHT_GRADIENT -> a.heightGradient(ends, o.seed());
          default -> a.dither(ends, o.seed());
        }
        return a;
      }
    }
  }

  public int sizeX() {
    return sizeX;
  }

  public int sizeY() {
    return sizeY;
  }

  public int sizeZ() {
    return sizeZ;
  }

  /** How many entries were placed. */
  public int placed() {
    return placed;
  }

  public int at(int x, int y, int z) {
    // Arrangements are one cell deep, so only z 0 is valid.
    if (x < 0 || x >= sizeX || y < 0 || y >= sizeY || z != 0) {
      throw new IndexOutOfBoundsException("(" + x + ", " + y + ", " + z + ")");
    }
    return cells[y * sizeX + x];
  }

  private void fill(int x0, int y0, int w, int h, int entry) {
    for (int y = y0; y < y0 + h; y++) {
      Arrays.fill(cells, y * sizeX + x0, y * sizeX + x0 + w, entry);
    }
  }

  /**
   * Rank the cells by two octaves of value noise, with a tiny jitter to
   * break ties, and hand each entry its share of the ranks in order.
   */
  private void noiseClusters(double[] ends, long seed) {
    int count = cells.length;
    // Noise lattice spacing in cells, never under 3, so clumps stay several cells wide on small
    // layouts.
    double feature = Math.max(3, Math.min(sizeX, sizeY) / 3.0);
    double[] field = new double[count];
    Integer[] order = new Integer[count];
    for (int i = 0; i < count; i++) {
      double x = i % sizeX / feature;
      double y = i / sizeX / feature;
      field[i] =
        valueNoise(x, y, seed)
          + 0.3 * valueNoise(2 * x, 2 * y, seed + 1)
          + 1e-9 * unit(seed + 2, i, 0);
      order[i] = i;
    }
    Arrays.sort(order, (p, q) -> Double.compare(field[p], field[q]));
    for (int rank = 0; rank < count; rank++) {
      // Ranks, not noise values, pick the entry, so each entry gets cells in proportion to its
      // weight: with 144 cells and weights 1 and 3, the 36 lowest go to entry 0.
      cells[order[rank]] = entryAt(ends, (rank + 0.5) / count);
    }
  }

  /**
   * Bands along the height, each cell's row jittered by up to
   * {@link #RAGGED_ROWS} so the boundaries are ragged.
   */
  private void heightGradient(double[] ends, long seed) {
    Random random = new Random(seed);
    for (int i = 0; i < cells.length; i++) {
      // The jitter can push row / sizeY below 0 or above 1; entryAt maps those to the first and
      // last entry.
      double row = i / sizeX + 0.5 + (2 * random.nextDouble() - 1) * RAGGED_ROWS;
      cells[i] = entryAt(ends, row / sizeY);
    }
  }

  /** Each cell draws its entry independently from the weights. */
  private void dither(double[] ends, long seed) {
    Random random = new Random(seed);
    for (int i = 0; i < cells.length; i++) {
      cells[i] = entryAt(ends, random.nextDouble());
    }
  }

  /**
   * Cumulative share ends in [0,1]; entry {@code i} owns
   * {@code [ends[i-1], ends[i])}, every weight counting as at least one.
   */
  private static double[] cumulative(List<Integer> weights) {
    double[] ends = new double[weights.size()];
    double total = 0;
    for (int i = 0; i < ends.length; i++) {
      // Weights below 1 count as 1, so every entry keeps a share: [0, 2, 1] gives ends 0.25, 0.75,
      // 1.0.
      ends[i] = total += Math.max(1, weights.get(i));
    }
    for (int i = 0; i < ends.length; i++) {
      ends[i] /= total;
    }
    return ends;
  }

  private static int entryAt(double[] ends, double t) {
    // The last end is never checked, so t at or past 1 falls to the last entry.
    for (int i = 0; i < ends.length - 1; i++) {
      if (t < ends[i]) return i;
    }
    return ends.length - 1;
  }

  private static int clamp(int size) {
    return Math.max(1, Math.min(MAX_SIZE, size));
  }

  /** Smoothstep value noise in [0,1]: lattice hashes, interpolated corners. */
  private static double valueNoise(double x, double y, long seed) {
    long x0 = (long) Math.floor(x);
    long y0 = (long) Math.floor(y);
    double fx = smooth(x - x0);
    double fy = smooth(y - y0);
    double bottom = lerp(unit(seed, x0, y0), unit(seed, x0 + 1, y0), fx);
    double top = lerp(unit(seed, x0, y0 + 1), unit(seed, x0 + 1, y0 + 1), fx);
    return lerp(bottom, top, fy);
  }

  private static double smooth(double t) {
    // Zero slope at 0 and 1 hides creases along lattice lines.
    return t * t * (3 - 2 * t);
  }

  private static double lerp(double a, double b, double t) {
    return a + (b - a) * t;
  }

  /** SplitMix64-style hash of one lattice point, as a double in [0, 1). */
  private static double unit(long seed, long x, long y) {
    long z = seed + x * 0x9E3779B97F4A7C15L + y * 0xC2B2AE3D27D4EB4FL;
    z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
    z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
    z ^= z >>> 31;
    // The top 53 bits fill a double's mantissa exactly, which keeps the result below 1.
    return (z >>> 11) * 0x1.0p-53;
  }
}
