package dev.dorlafen.core.export;

/** Where entries sit in the structure. */
public enum Layout {
  /** One row, one cell high. */
  STRIP,
  /** One column per entry, at the requested height. */
  WALL,
  /** Square patches in a near-square grid, optionally with air gaps between. */
  PATCH_GRID,
  /** Organic patches: entries own bands of a value-noise field, so they clump. */
  NOISE_CLUSTERS,
  /** Bands along the height, with ragged boundaries. */
  HEIGHT_GRADIENT,
  /** Each cell drawn independently from the weights; scattered. */
  DITHER;
}
