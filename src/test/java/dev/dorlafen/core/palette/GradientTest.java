/*
 * Checks Gradient.solve, which gives each ideal step colour a distinct candidate block at the
 * lowest total distance under a metric. It can optionally weigh texture spread and honour pins per
 * step. Also checks the assignment routine that solve uses, and closest, which ranks unused blocks
 * by distance to one colour. Each candidate wraps a single flat colour, so distances are exact.
 */
package dev.dorlafen.core.palette;

import static org.junit.jupiter.api.Assertions.*;

import dev.dorlafen.core.color.Color;
import dev.dorlafen.core.color.Distribution;
import dev.dorlafen.core.color.Metric;
import dev.dorlafen.core.color.Oklch;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.junit.jupiter.api.Test;

/** Matching a ramp's ideal colours to distinct blocks. */
class GradientTest {

    private static Gradient.Candidate cand(String key, int rgb, double spread) {
        return new Gradient.Candidate(key, Distribution.of(Color.ofRgb(rgb)), spread);
    }

    private static List<Oklch> ideal(int... rgb) {
        return java.util.Arrays.stream(rgb).mapToObj(c -> Color.ofRgb(c).oklch()).toList();
    }

    private static List<Object> keys(Gradient.Result r) {
        return r.steps().stream().map(Gradient.Candidate::key).toList();
    }

    @Test
    void solveMatchesEachStepToADistinctBlock() {
        List<Gradient.Candidate> all = List.of(cand("blue", 0x0000FF, 0), cand("red", 0xFF0000, 0),
                cand("grey", 0x808080, 0), cand("green", 0x00FF00, 0), cand("red", 0x0000FF, 0));
        Gradient.Result r = Gradient.solve(ideal(0xFF0000, 0x00FF00, 0x0000FF), all, Metric.OKLAB, false);
        assertEquals(List.of("red", "green", "blue"), keys(r));
        // Every step has an exact match, so the mean distance is 0.
        assertEquals(0, r.meanDeltaE(), 1e-9);
        // No ideal steps gives no steps.
        assertEquals(List.of(), Gradient.solve(List.of(), all, Metric.OKLAB, false).steps());
        // Duplicate keys do not count as more blocks.
        assertThrows(IllegalArgumentException.class, () -> Gradient.solve(ideal(0, 0, 0),
                List.of(cand("a", 0, 0), cand("b", 1, 0), cand("a", 2, 0)), Metric.OKLAB, false));
    }

    @Test
    void assignmentIsCheapestOverallNotGreedy() {
        // Greedy in step order gives #808080→A (32) and #C0C0C0→B (192); the best is 128 + 32.
        List<Gradient.Candidate> all = List.of(cand("A", 0xA0A0A0, 0), cand("B", 0x000000, 0));
        Gradient.Result r = Gradient.solve(ideal(0x808080, 0xC0C0C0), all, Metric.SRGB, false);
        assertEquals(List.of("B", "A"), keys(r));
        // Each channel differs by the same amount, so distances are channel gaps times √3. The
        // mean is (128 + 32) / 2 × √3 = 80√3.
        assertEquals(80 * Math.sqrt(3), r.meanDeltaE(), 1e-6);
        // A pin wins over the cheapest, a key pinned twice goes to the lower step, and a pin to
        // an unknown key leaves the step open.
        assertEquals(List.of("A", "B"), keys(Gradient.solve(ideal(0x808080, 0xC0C0C0), all, Metric.SRGB, false,
                Map.of(0, "A"))));
        assertEquals(List.of("A", "B"), keys(Gradient.solve(ideal(0x808080, 0xC0C0C0), all, Metric.SRGB, false,
                Map.of(0, "A", 1, "A"))));
        assertEquals(List.of("B", "A"), keys(Gradient.solve(ideal(0x808080, 0xC0C0C0), all, Metric.SRGB, false,
                Map.of(0, "nope"))));
    }

    @Test
    void hungarianAssignmentFindsTheOptimum() {
        // The chosen columns by row are 2 (69), 1 (37), 0 (11) and 3 (23).
        int[][] c = {{82, 83, 69, 92}, {77, 37, 49, 92}, {11, 69, 5, 86}, {8, 9, 98, 23}};
        double[][] cost = java.util.Arrays.stream(c).map(r -> java.util.Arrays.stream(r).asDoubleStream().toArray())
                .toArray(double[][]::new);
        // 69 + 37 + 11 + 23 = 140; the runner-up costs 142.
        assertArrayEquals(new int[]{2, 1, 0, 3}, Gradient.assign(cost));
        // Rows may be fewer than columns: row 0 takes column 1 (2) and row 1 takes column 2 (3), a
        // total of 5.
        assertArrayEquals(new int[]{1, 2}, Gradient.assign(new double[][]{{9, 2, 7, 8}, {6, 4, 3, 7}}));
    }

    @Test
    void spreadMatchingPrefersTheEndsTexture() {
        List<Gradient.Candidate> all = List.of(cand("R", 0xFF0000, 0.3), cand("B", 0x0000FF, 0.3),
                cand("flat", 0x808080, 0), cand("grainy", 0x828282, 0.3));
        List<Oklch> steps = ideal(0xFF0000, 0x808080, 0x0000FF);
        // Without spread matching, the grey step takes the exact flat grey.
        assertEquals(List.of("R", "flat", "B"), keys(Gradient.solve(steps, all, Metric.OKLAB, false)));
        Gradient.Result r = Gradient.solve(steps, all, Metric.OKLAB, true);
        // With spread matching, the grainy block's spread of 0.3 matches the ends R and B, which
        // outweighs its small colour distance.
        assertEquals(List.of("R", "grainy", "B"), keys(r));
        // The reported distance is colour only, without the spread penalty.
        assertEquals(Metric.OKLAB.distance(Color.ofRgb(0x808080), Color.ofRgb(0x828282)) / 3, r.meanDeltaE(), 1e-9);
    }

    @Test
    void closestListsUnusedBlocksNearestFirst() {
        List<Gradient.Candidate> all = List.of(cand("blue", 0x0000FF, 0), cand("red", 0xFF0000, 0),
                cand("grey", 0x808080, 0));
        Oklch red = Color.ofRgb(0xFF0000).oklch();
        // red is excluded as used, so a limit of 5 still returns only the two remaining blocks.
        List<Gradient.Option> o = Gradient.closest(red, all, Metric.OKLAB, Set.of("red"), 5);
        assertEquals(List.of("grey", "blue"), o.stream().map(x -> x.candidate().key()).toList());
        assertTrue(o.get(0).deltaE() < o.get(1).deltaE());
        assertEquals(1, Gradient.closest(red, all, Metric.OKLAB, Set.of(), 1).size());
        // A negative limit returns nothing.
        assertEquals(List.of(), Gradient.closest(red, all, Metric.OKLAB, Set.of(), -1));
    }
}
