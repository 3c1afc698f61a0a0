/*
 * Maps progress t through one of four curves, each fixed at 0 and 1.
 */
package dev.dorlafen.core.palette;

/** A curve mapping t in [0, 1] onto [0, 1]. */
public enum Easing {
    LINEAR, SMOOTH, EASE_IN, EASE_OUT;

    public double apply(double t) {
        return switch (this) {
            case LINEAR -> t;
            // Smoothstep: flat at both ends, and t = 0.5 gives 0.25 * 2 = 0.5.
            case SMOOTH -> t * t * (3 - 2 * t);
            case EASE_IN -> t * t;
            case EASE_OUT -> 1 - (1 - t) * (1 - t);
        };
    }
}
