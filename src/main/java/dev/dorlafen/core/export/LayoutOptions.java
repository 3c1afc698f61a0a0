package dev.dorlafen.core.export;

/** The settings an {@link Arrangement} is built from. */
public record LayoutOptions(Layout layout, int height, int patch, int width, boolean gap, long seed) {

  /** A wall is this many rows tall. */
  public static final int WALL_HEIGHT = 3;

  /** Default patch side, in cells. */
  public static final int PATCH = 3;

  /** Default width of the seeded layouts. */
  public static final int DIORAMA_WIDTH = 16;

  /** Default height of every layout but a wall. */
  public static final int DIORAMA_HEIGHT = 9;

  /** Options for a layout with the default sizes. */
  public static LayoutOptions of(Layout layout, int patch, boolean gap, long seed) {
    // Only a wall gets the wall height; width is always the diorama width, which strips, walls and
    // patch grids ignore.
    return new LayoutOptions(layout, layout == Layout.WALL ? WALL_HEIGHT : DIORAMA_HEIGHT, patch, DIORAMA_WIDTH, gap, seed);
  }

  public static LayoutOptions of(Layout layout) {
    // Default patch side, no gap, seed 0.
    return of(layout, PATCH, false, 0);
  }
}
