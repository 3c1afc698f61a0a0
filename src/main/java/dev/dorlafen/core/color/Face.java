package dev.dorlafen.core.color;

/**
 * The direction a face points, for directional shading; {@link #ANY} stands for a face
 * that is left unshaded.
 */
public enum Face {
    /**
     * Shading.factor switches over every constant, so a new face needs a case there.
     */
    DOWN, UP, NORTH, SOUTH, WEST, EAST, ANY
}
