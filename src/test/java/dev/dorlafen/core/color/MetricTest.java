package dev.dorlafen.core.color;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Colour distances, CIEDE2000 against the published test pairs of Sharma, Wu and Dalal, and map colours. */
class MetricTest {

    private static final Color BLACK = Color.ofRgb(0), WHITE = Color.ofRgb(0xFFFFFF),
            RED = Color.ofRgb(0xFF0000), BLUE = Color.ofRgb(0x4040FF);

    @Test
    void everyMetricMeasuresInItsOwnUnits() {
        for (Metric m : Metric.values()) assertEquals(0, m.distance(RED, RED), 1e-12, m.name());
        assertEquals(255 * Math.sqrt(3), Metric.SRGB.distance(BLACK, WHITE), 1e-9);
        assertEquals(100, Metric.CIE76.distance(BLACK, WHITE), 1e-3);
        assertEquals(1, Metric.OKLAB.distance(BLACK, WHITE), 1e-3);
        assertEquals(Metric.cie76(RED.lab(), BLUE.lab()), Metric.CIE76.distance(BLUE, RED), 1e-12);
    }

    @Test
    void ciede2000MatchesReferencePairs() {
        double[][] pairs = {
                {50, 2.6772, -79.7751, 50, 0, -82.7485, 2.0425},
                {50, 0, 0, 50, -1, 2, 2.3669},          // one side grey
                {50, -1, 2, 50, 0, 0, 2.3669},
                {50, 2.49, -0.001, 50, -2.49, 0.0009, 7.1792}, // hues 180 apart or less
                {50, 2.49, -0.001, 50, -2.49, 0.0011, 7.2195}, // over 180 apart, sum >= 360
                {50, -0.001, 2.49, 50, 0.0009, -2.49, 4.8045},
                {50, 2.5, 0, 73, 25, -18, 27.1492},
                {50, 2.5, 0, 56, -27, -3, 31.9030},       // over 180 apart, sum < 360
                {60.2574, -34.0099, 36.2677, 60.4626, -34.1751, 39.4387, 1.2644},
                {22.7233, 20.0904, -46.694, 23.0331, 14.973, -42.5619, 2.0373},
        };
        for (double[] p : pairs) {
            assertEquals(p[6], Metric.ciede2000(new Lab(p[0], p[1], p[2]), new Lab(p[3], p[4], p[5])), 1e-4,
                    java.util.Arrays.toString(p));
        }
    }

    @Test
    void mapColourSnapsBothSidesFirst() {
        // Base 4 (#FF0000) at full shade is index 4 * 4 + 2; at shade 180 it is #B40000, index 16.
        assertEquals(18, MapColors.nearest(RED));
        assertEquals(0xFF0000, MapColors.rgb(18));
        assertEquals(0xB40000, MapColors.rgb(16));
        assertEquals(16, MapColors.nearest(Color.ofRgb(0xB40000)));
        // The transparent colour (indexes 0-3) is never chosen, even for black.
        assertTrue(MapColors.nearest(BLACK) >= 4);
        // Two colours that snap to the same map colour are 0 apart.
        Color nearRed = Color.ofRgb(0xFE0101);
        assertTrue(Metric.OKLAB.distance(RED, nearRed) > 0);
        assertEquals(0, Metric.MAP_COLOR.distance(RED, nearRed));
        // Exact map colours (#4040FF is base 12) keep their OKLAB distance.
        assertEquals(Metric.OKLAB.distance(RED, BLUE), Metric.MAP_COLOR.distance(RED, BLUE), 1e-12);
    }
}
