package dev.dorlafen.core.color;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import org.junit.jupiter.api.Test;

/** Picking a texture's or image's colours by k-means in OKLAB. */
class KmeansTest {

    private static int[] pixels(int... argbAndCount) {
        int n = 0;
        for (int i = 1; i < argbAndCount.length; i += 2) n += argbAndCount[i];
        int[] out = new int[n];
        for (int i = 0, k = 0; i < argbAndCount.length; i += 2)
            for (int j = 0; j < argbAndCount[i + 1]; j++) out[k++] = argbAndCount[i];
        return out;
    }

    @Test
    void clustersAreMostAbundantFirstAndNeverMoreThanTheDistinctColours() {
        int[] argb = pixels(0xFF0000FF, 3, 0xFFFF0000, 6, 0x0000FF00, 4);
        // The transparent green is left out; only two colours remain for k = 3.
        assertEquals(List.of(Color.ofRgb(0xFF0000), Color.ofRgb(0x0000FF)), Kmeans.cluster(argb, 3, 16));
        // Two groups of two near colours split along the groups, reds holding 4 of 6.
        List<Color> two = Kmeans.cluster(pixels(0xFFFF0000, 2, 0xFFF00000, 2, 0xFF0000FF, 1, 0xFF0000F0, 1), 2, 16);
        assertEquals(2, two.size());
        assertTrue(two.get(0).red() > 200 && two.get(0).blue() == 0, two.toString());
        assertTrue(two.get(1).blue() > 200 && two.get(1).red() == 0, two.toString());
    }

    @Test
    void meansAreAlphaWeightedInOklab() {
        // Black and white equally weighted average to OKLAB L 0.5: linear 0.125, sRGB 99.
        assertEquals(List.of(Color.ofRgb(0x636363)), Kmeans.cluster(pixels(0xFF000000, 1, 0xFFFFFFFF, 1), 1, 16));
        // White at alpha 85 weighs a third: L 0.25, linear 1/64, sRGB 33.5 rounds to 34;
        // the white pixel under the cutoff counts for nothing.
        assertEquals(List.of(Color.ofRgb(0x222222)),
                Kmeans.cluster(pixels(0xFF000000, 1, 0x55FFFFFF, 1, 0x0FFFFFFF, 5), 1, 16));
        assertEquals(List.of(), Kmeans.cluster(pixels(0x0FFFFFFF, 4), 2, 16));
        assertThrows(IllegalArgumentException.class, () -> Kmeans.cluster(new int[]{-1}, 0, 16));
    }
}
