/*
 * Builds arrangements from lists of entry weights and layout options, then checks which palette
 * index, or AIR, each cell holds by calling at(x, y, 0). The row and counts helpers read only the
 * z = 0 slice, so every check here looks at one layer. counts uses each cell value as an array
 * index, so it is only used on layouts where every cell holds an entry.
 */
package dev.dorlafen.core.export;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Collections;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Where each palette entry goes in an exported structure, for every layout. */
class ArrangementTest {

    private static final int AIR = Arrangement.AIR;

    private static int[] row(Arrangement a, int y) {
        int[] out = new int[a.sizeX()];
        for (int x = 0; x < out.length; x++) out[x] = a.at(x, y, 0);
        return out;
    }

    private static int[] counts(Arrangement a, int entries) {
        int[] out = new int[entries];
        for (int y = 0; y < a.sizeY(); y++) for (int x = 0; x < a.sizeX(); x++) out[a.at(x, y, 0)]++;
        return out;
    }

    @Test
    void stripAndWallGiveEachEntryAColumn() {
        List<Integer> three = List.of(1, 1, 1);
        Arrangement strip = Arrangement.of(three, LayoutOptions.of(Layout.STRIP));
        assertEquals(1, strip.sizeY());
        assertArrayEquals(new int[]{0, 1, 2}, row(strip, 0));
        // The four-argument options are a patch size of 3, gaps on and seed 0. With gaps, one AIR
        // column separates neighbouring entries, so three entries take 5 columns.
        Arrangement gapped = Arrangement.of(three, LayoutOptions.of(Layout.STRIP, 3, true, 0));
        assertArrayEquals(new int[]{0, AIR, 1, AIR, 2}, row(gapped, 0));
        Arrangement wall = Arrangement.of(three, LayoutOptions.of(Layout.WALL));
        assertEquals(LayoutOptions.WALL_HEIGHT, wall.sizeY());
        for (int y = 0; y < wall.sizeY(); y++) assertArrayEquals(new int[]{0, 1, 2}, row(wall, y));
        // At most 256 columns, 128 entries with gaps.
        List<Integer> many = Collections.nCopies(300, 1);
        Arrangement capped = Arrangement.of(many, LayoutOptions.of(Layout.STRIP));
        assertEquals(256, capped.sizeX());
        // Only the first 256 of the 300 entries fit, and placed counts just those.
        assertEquals(256, capped.placed());
        Arrangement cappedGaps = Arrangement.of(many, LayoutOptions.of(Layout.STRIP, 3, true, 0));
        // With gaps, 128 entries need 128 + 127 = 255 columns. A 129th entry would need 257
        // columns, which is past the cap.
        assertEquals(255, cappedGaps.sizeX());
        assertEquals(128, cappedGaps.placed());
    }

    @Test
    void patchGridFillsFromTheTopRow() {
        // 10 entries: 4 columns by 3 rows of 3-cell patches with 1-cell gaps, 15 by 11 cells.
        Arrangement a = Arrangement.of(Collections.nCopies(10, 1), LayoutOptions.of(Layout.PATCH_GRID, 3, true, 0));
        // Ten entries in 4 columns need 3 rows of patches. The width is 4 × 3 + 3 gaps = 15 and
        // the height is 3 × 3 + 2 gaps = 11.
        assertEquals(15, a.sizeX());
        assertEquals(11, a.sizeY());
        assertEquals(10, a.placed());
        // Rows fill from the top, so the first patch row covers y = 10 down to 8.
        assertArrayEquals(new int[]{0, 0, 0, AIR, 1, 1, 1, AIR, 2, 2, 2, AIR, 3, 3, 3}, row(a, 10));
        assertArrayEquals(new int[]{0, 0, 0, AIR, 1, 1, 1, AIR, 2, 2, 2, AIR, 3, 3, 3}, row(a, 8));
        // y = 7 is the gap between the first and second patch rows.
        for (int x = 0; x < 15; x++) assertEquals(AIR, a.at(x, 7, 0));
        // The bottom patch row holds only entries 8 and 9, and the unused patch slots stay AIR.
        assertArrayEquals(new int[]{8, 8, 8, AIR, 9, 9, 9, AIR, AIR, AIR, AIR, AIR, AIR, AIR, AIR}, row(a, 0));
        // Without gaps, one entry fills a single 3 by 3 patch.
        Arrangement one = Arrangement.of(List.of(4), LayoutOptions.of(Layout.PATCH_GRID));
        assertArrayEquals(new int[]{9}, counts(one, 1));
    }

    @Test
    void noiseClustersShareCellsByWeight() {
        // 16 × 9 = 144 cells; weights 0, 2, 1 count as 1, 2, 1.
        Arrangement a = Arrangement.of(List.of(0, 2, 1), LayoutOptions.of(Layout.NOISE_CLUSTERS, 3, false, 42));
        assertEquals(LayoutOptions.DIORAMA_WIDTH, a.sizeX());
        assertEquals(LayoutOptions.DIORAMA_HEIGHT, a.sizeY());
        assertEquals(3, a.placed());
        // The counted weights sum to 4, so each unit is 144 / 4 = 36 cells. The shares are exact,
        // not approximate.
        assertArrayEquals(new int[]{36, 72, 36}, counts(a, 3));
    }

    @Test
    void heightGradientBandsWithRaggedEdges() {
        // Two equal bands over 8 rows: each cell's row moves by less than one, so rows 0-2 are
        // always the first entry and rows 5-7 always the second.
        Arrangement a = Arrangement.of(List.of(1, 1),
                new LayoutOptions(Layout.HEIGHT_GRADIENT, 8, 3, 4, false, 9));
        // Rows 3 and 4 go unchecked because the ragged edge may fall on either side of them.
        for (int y = 0; y < 3; y++) {
            assertArrayEquals(new int[]{0, 0, 0, 0}, row(a, y), "row " + y);
            assertArrayEquals(new int[]{1, 1, 1, 1}, row(a, 7 - y), "row " + (7 - y));
        }
    }

    @Test
    void ditherDrawsByWeight() {
        // 65536 cells at a 1:3 split: the share of entry 0 is 0.25 with a standard error of 0.0017.
        Arrangement a = Arrangement.of(List.of(1, 3), new LayoutOptions(Layout.DITHER, 300, 3, 256, false, 5));
        // The height argument of 300 yields only 256 rows. With 256 columns that makes the 65536
        // cells.
        assertEquals(256, a.sizeY());
        // The tolerance of 0.01 is about six standard errors, and the fixed seed makes the draw
        // repeatable.
        assertEquals(0.25, counts(a, 2)[0] / 65536.0, 0.01);
    }

    @Test
    void badRequestsAreRejected() {
        // An empty weight list is rejected.
        assertThrows(IllegalArgumentException.class, () -> Arrangement.of(List.of(), LayoutOptions.of(Layout.DITHER)));
        Arrangement a = Arrangement.of(List.of(1), LayoutOptions.of(Layout.STRIP));
        // Even a 1 by 1 strip has only the z = 0 layer. x = 1 and y = -1 fall outside it.
        assertThrows(IndexOutOfBoundsException.class, () -> a.at(0, 0, 1));
        assertThrows(IndexOutOfBoundsException.class, () -> a.at(1, 0, 0));
        assertThrows(IndexOutOfBoundsException.class, () -> a.at(0, -1, 0));
    }
}
