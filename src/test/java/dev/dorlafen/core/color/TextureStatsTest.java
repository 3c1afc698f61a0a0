/*
 * Checks TextureStats on square textures built by texture(), together with Distribution, Badge and
 * Viewing. The tests cover the mean and pixel grid at each scale, alpha coverage, spread and
 * badges, weight normalisation and validation, and the earth mover's distance. They also check
 * which scale Viewing picks as the distance crosses each mark. Expected values are worked out by
 * hand in the comments.
 */
package dev.dorlafen.core.color;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.HashSet;
import java.util.Set;
import org.junit.jupiter.api.Test;

/** Texture statistics at every scale, colour distributions and their distance, badges and viewing distance. */
class TextureStatsTest {

    /**
     * Calls pixel with (x, y) in row-major order; for a side of 16, index 17 becomes (1, 1).
     */
    private static int[] texture(int side, java.util.function.IntBinaryOperator pixel) {
        int[] out = new int[side * side];
        for (int i = 0; i < out.length; i++) out[i] = pixel.applyAsInt(i % side, i / side);
        return out;
    }

    @Test
    void flatTextureIsOneColourAtEveryScale() {
        // Side 32 is accepted, as well as 16.
        TextureStats s = TextureStats.of(texture(32, (x, y) -> 0xFF336699), 32, 32);
        assertEquals(0x336699, s.mean(Scale.T16).rgb());
        assertEquals(1, s.coverage(), 1e-12);
        assertEquals(Badge.FLAT, s.badge());
        for (Scale sc : Scale.values()) {
            int[] px = s.pixels(sc);
            // Each scale gives a grid of texels by texels pixels, all equal here.
            assertEquals(sc.texels * sc.texels, px.length);
            assertTrue(Arrays.stream(px).allMatch(p -> p == 0xFF336699), sc.name());
            assertEquals(List.of(Color.ofRgb(0x336699)), s.distribution(sc).colours());
        }
        // Tinting multiplies each channel by the tint and divides by 255.
        TextureStats t = s.tinted(0x808080);
        // 0x33 * 0x80 / 255 = 25.6 → 0x1A; 0x66 → 51.2 → 0x33; 0x99 → 76.8 → 0x4D.
        assertEquals(0x1A334D, t.mean(Scale.T1).rgb());
        // The grid is uniform, so index 5 stands for any cell.
        assertEquals(0xFF1A334D, t.pixels(Scale.T4)[5]);
        assertEquals(List.of(Color.ofRgb(0x1A334D)), t.distribution(Scale.T16).colours());
    }

    @Test
    void transparencyLowersCoverageButNotColour() {
        // Left half opaque red, right half nearly transparent (under the cutoff) white.
        TextureStats s = TextureStats.of(texture(16, (x, y) -> x < 8 ? 0xFFFF0000 : 0x0FFFFFFF), 16, 16);
        // Half the pixels are under the alpha cutoff, so coverage is 0.5.
        assertEquals(0.5, s.coverage(), 1e-12);
        // Transparent pixels add no colour to the mean, which stays pure red.
        assertEquals(0xFF0000, s.mean(Scale.T1).rgb());
        // The single texel's alpha carries the coverage: 0.5 × 255 = 127.5, rounded to 0x80.
        assertArrayEquals(new int[]{0x80FF0000}, s.pixels(Scale.T1));
        // Row-major 2×2 grid: the left cells are opaque red and the transparent right cells are 0.
        assertArrayEquals(new int[]{0xFFFF0000, 0, 0xFFFF0000, 0}, s.pixels(Scale.T2));
        assertEquals(List.of(Color.ofRgb(0xFF0000)), s.distribution(Scale.T16).colours());
    }

    @Test
    void checkerboardAveragesInLinearLightAndIsBusy() {
        TextureStats s = TextureStats.of(texture(16, (x, y) -> (x + y) % 2 == 0 ? 0xFF000000 : 0xFFFFFFFF), 16, 16);
        // Linear 0.5 encodes to 187.5 → 188 (an sRGB average would give 128).
        assertEquals(0xBCBCBC, s.mean(Scale.T1).rgb());
        // Each T8 cell covers 2×2 pixels, two black and two white, so every cell averages to the
        // same grey.
        assertTrue(Arrays.stream(s.pixels(Scale.T8)).allMatch(p -> p == 0xFFBCBCBC));
        // Every texel is OKLAB 0.5 from the mean.
        assertEquals(0.5, s.spread(), 1e-3);
        // A spread of 0.5 is above the 0.13 busy threshold.
        assertEquals(Badge.BUSY, s.badge());
        Distribution d = s.distribution(Scale.T16);
        assertEquals(Set.of(Color.ofRgb(0), Color.ofRgb(0xFFFFFF)), new HashSet<>(d.colours()));
        assertEquals(List.of(0.5, 0.5), d.weights());
        // At T4 each cell already averages to one grey, leaving a single colour.
        assertEquals(List.of(Color.ofRgb(0xBCBCBC)), s.distribution(Scale.T4).colours());
    }

    @Test
    void textureSizeIsChecked() {
        // Width and height differ.
        assertThrows(IllegalArgumentException.class, () -> TextureStats.of(new int[128], 16, 8));
        // A side of 24 is rejected; 16 and 32 pass above.
        assertThrows(IllegalArgumentException.class, () -> TextureStats.of(new int[24 * 24], 24, 24));
        // The array has 255 entries, not 16 × 16.
        assertThrows(IllegalArgumentException.class, () -> TextureStats.of(new int[255], 16, 16));
    }

    @Test
    void distributionNormalisesAndRejectsBadWeights() {
        Color a = Color.ofRgb(0), b = Color.ofRgb(0xFFFFFF);
        Distribution d = Distribution.of(List.of(a, b), List.of(2.0, 6.0));
        // Weights 2 and 6 sum to 8, so they become 0.25 and 0.75.
        assertEquals(List.of(0.25, 0.75), d.weights());
        // Equal weights of black and white average in linear light to the same 0xBCBCBC as the
        // checkerboard.
        assertEquals(0xBCBCBC, Distribution.of(List.of(a, b), List.of(1.0, 1.0)).mean().rgb());
        // Rejected: a count that does not match the colours, a zero sum, a negative weight, NaN
        // and infinity.
        List<List<Double>> bad = List.of(List.of(1.0), List.of(0.0, 0.0), List.of(-1.0, 1.0),
                List.of(Double.NaN, 1.0), List.of(Double.POSITIVE_INFINITY, 1.0));
        for (List<Double> w : bad)
            assertThrows(IllegalArgumentException.class, () -> Distribution.of(List.of(a, b), w), w.toString());
        assertThrows(IllegalArgumentException.class, () -> Distribution.of(List.of(), List.of()));
        // Nine colours are rejected.
        assertThrows(IllegalArgumentException.class,
                () -> Distribution.of(Collections.nCopies(9, a), Collections.nCopies(9, 1.0)));
        // Near-identical clusters (under one OKLAB step) merge; all-transparent pixels give black.
        assertEquals(1, Distribution.ofPixels(new int[]{0xFF808080, 0xFF818181}, 16).colours().size());
        assertEquals(List.of(a), Distribution.ofPixels(new int[]{0x00FFFFFF}, 16).colours());
    }

    @Test
    void earthMoverDistanceMovesTheLeastWork() {
        Color black = Color.ofRgb(0), white = Color.ofRgb(0xFFFFFF);
        double full = Metric.SRGB.distance(black, white);
        // Between two single colours, all mass moves once, so the distance equals the plain
        // distance.
        assertEquals(full, Distribution.of(black).emd(Distribution.of(white), Metric.SRGB), 1e-9);
        Distribution half = Distribution.of(List.of(black, white), List.of(1.0, 1.0));
        Distribution quarter = Distribution.of(List.of(black, white), List.of(1.0, 3.0));
        assertEquals(0, half.emd(half, Metric.SRGB), 1e-9);
        // Going from half-and-half to a quarter black moves 0.25 of the mass from black to white.
        assertEquals(0.25 * full, half.emd(quarter, Metric.SRGB), 1e-9);
        // The cheapest first move (supply 0 to demand 0) must be undone: optimum 0.5·2 + 0.5·1.
        double[][] cost = {{1, 2}, {1, 10}};
        assertEquals(1.5, Distribution.transport(new double[]{.5, .5}, new double[]{.5, .5}, cost), 1e-9);
    }

    @Test
    void badgeThresholdsIncludeTheirLowerBound() {
        assertEquals(Badge.FLAT, Badge.of(0.0199));
        assertEquals(Badge.GRAINY, Badge.of(0.02));
        assertEquals(Badge.GRAINY, Badge.of(0.1299));
        assertEquals(Badge.BUSY, Badge.of(0.13));
        // NaN counts as busy, not flat.
        assertEquals(Badge.BUSY, Badge.of(Double.NaN));
    }

    @Test
    void viewingDistancePicksTheFinestResolvableScale() {
        // 1080 px at 70°: 771.2 px per block at one block, 19.3 texels at ten blocks.
        assertEquals(Scale.T16, Viewing.scaleFor(10, 1080, 70));
        // Distance 0 still gives the finest scale.
        assertEquals(Scale.T16, Viewing.scaleFor(0, 1080, 70));
        assertEquals(Scale.T1, Viewing.scaleFor(1000, 1080, 70));
        // Four marks separate the five scales.
        double[] marks = Viewing.blockMarks(1080, 70);
        assertEquals(4, marks.length);
        // The first mark is the focal length in pixels over 64: 1080 / (2 tan 35°) = 771.2, and
        // 771.2 / 64 ≈ 12.05 blocks.
        assertEquals(1080 / (2 * Math.tan(Math.toRadians(35))) / 64, marks[0], 1e-9);
        Scale[] s = Scale.values();
        for (int i = 0; i < marks.length; i++) {
            // Just inside a mark keeps the finer scale s[i], and just past it picks s[i + 1], so
            // values() runs from finest to coarsest.
            assertEquals(s[i], Viewing.scaleFor(marks[i] * 0.99, 1080, 70));
            assertEquals(s[i + 1], Viewing.scaleFor(marks[i] * 1.01, 1080, 70));
        }
    }
}
