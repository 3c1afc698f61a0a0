package dev.dorlafen.core.color;

/**
 * A colour in CIELAB: L∗ lightness, a∗ along green-to-red and b∗ along blue-to-yellow.
 * {@link Metric}'s CIE distances are measured in it.
 */
public record Lab(double l, double a, double b) {}
