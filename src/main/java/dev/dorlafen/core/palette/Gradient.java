package dev.dorlafen.core.palette;

import dev.dorlafen.core.color.Color;
import dev.dorlafen.core.color.Distribution;
import dev.dorlafen.core.color.Metric;
import dev.dorlafen.core.color.Oklch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Matches a list of ideal colours to distinct candidates, one per step, at the
 * least total distance.
 */
public final class Gradient {
    private Gradient() {}

    /** The least number of nearest candidates each step keeps in the pool the assignment picks from. */
    public static final int NEAREST = 16;

    /** One candidate for a step, under whatever key the caller uses. */
    public record Candidate(Object key, Distribution distribution, double spread) {}

    /**
     * The gradient: the chosen steps, the ideal they were chosen for, and the
     * mean distance between them.
     */
    public record Result(List<Candidate> steps, List<Oklch> ideal, double meanDeltaE) {}

    /** One candidate, with its distance from the target. */
    public record Option(Candidate candidate, double deltaE) {}

    /** @throws IllegalArgumentException when there are fewer candidates than steps */
    public static Result solve(List<Oklch> ideal, List<Candidate> all, Metric metric, boolean matchSpread) {
        return solve(ideal, all, metric, matchSpread, Map.of());
    }

    /**
     * @param pinned step index to the key of a candidate that step must hold
     */
    public static Result solve(List<Oklch> ideal, List<Candidate> all, Metric metric,
                               boolean matchSpread, Map<Integer, ?> pinned) {
        // Only the first candidate with each key is used.
        List<Candidate> candidates = new ArrayList<>(all.size());
        Set<Object> seen = new HashSet<>();
        // Order is kept, and the first candidate with each key wins.
        for (Candidate c : all) if (seen.add(c.key())) candidates.add(c);

        int n = ideal.size();
        int m = candidates.size();
        // Duplicates were dropped above, so only distinct keys count towards m.
        if (m < n) throw new IllegalArgumentException(
                "A gradient of " + n + " steps needs at least " + n + " different blocks, and there are " + m);
        // Without this, colour[0] below and total / n would fail on an empty ideal.
        if (n == 0) return new Result(List.of(), List.of(), 0);

        // Distance from each step's ideal colour to each candidate.
        double[][] colour = new double[n][m];
        for (int i = 0; i < n; i++) {
            Distribution target = Distribution.of(Color.ofOklch(ideal.get(i)));
            for (int j = 0; j < m; j++) colour[i][j] = target.emd(candidates.get(j).distribution(), metric);
        }

        double[][] cost = colour;
        // The spread difference is added to the colour distance as it is, in the same units.
        if (matchSpread) {
            // Penalise candidates whose spread differs from the mean spread of
            // the nearest candidates to the first and last steps.
            double target = (candidates.get(nearest(colour[0])).spread
                    + candidates.get(nearest(colour[n - 1])).spread) / 2;
            cost = new double[n][m];
            for (int i = 0; i < n; i++)
                for (int j = 0; j < m; j++)
                    cost[i][j] = colour[i][j] + Math.abs(candidates.get(j).spread - target);
        }

        // Pinned steps take their candidate first; a key that is unknown or
        // already taken leaves the step open.
        int[] column = new int[n];
        Arrays.fill(column, -1);
        boolean[] taken = new boolean[m];

        if (!pinned.isEmpty()) {
            Map<Object, Integer> columnOfKey = new HashMap<>();
            // Keys are unique after de-duplication, so each maps to one column.
            for (int j = 0; j < m; j++) columnOfKey.put(candidates.get(j).key(), j);

            for (int i = 0; i < n; i++) {
                // Pins at indexes outside the steps are never read. When two steps pin the same
                // key, the lower index gets it.
                Integer j = pinned.containsKey(i) ? columnOfKey.get(pinned.get(i)) : null;
                if (j == null || taken[j]) continue;
                column[i] = j;
                taken[j] = true;
            }
        }

        // Only the open steps are assigned, and only to the columns no pin has claimed.
        int[] rows = new int[n], columns = new int[m];
        int freeRows = 0, freeColumns = 0;
        for (int i = 0; i < n; i++) if (column[i] < 0) rows[freeRows++] = i;
        for (int j = 0; j < m; j++) if (!taken[j]) columns[freeColumns++] = j;

        // Each pin takes one step and one candidate, and m >= n, so there are at least as many
        // free columns as free rows.
        if (freeRows > 0) {
            double[][] open = new double[freeRows][freeColumns];
            for (int i = 0; i < freeRows; i++)
                for (int j = 0; j < freeColumns; j++)
                    open[i][j] = cost[rows[i]][columns[j]];

            // Each row keeps at least as many columns as there are rows, so the pool is never
            // smaller than freeRows, as assign needs.
            int[] pool = pool(open);
            double[][] smallProblem = new double[freeRows][pool.length];
            for (int i = 0; i < freeRows; i++)
                for (int j = 0; j < pool.length; j++)
                    smallProblem[i][j] = open[i][pool[j]];

            // The assignment is the cheapest among pool columns only.
            int[] chosen = assign(smallProblem);
            // Maps each pool index back to the open column, and that back to the candidate index.
            for (int i = 0; i < freeRows; i++) column[rows[i]] = columns[pool[chosen[i]]];
        }

        // The reported distance is the colour distance only, without the spread penalty.
        List<Candidate> steps = new ArrayList<>(n);
        double total = 0;
        for (int i = 0; i < n; i++) {
            int j = column[i];
            steps.add(candidates.get(j));
            // Sums the colour distances, so matchSpread changes which candidates are chosen but
            // not how the distance is measured.
            total += colour[i][j];
        }
        return new Result(List.copyOf(steps), List.copyOf(ideal), total / n);
    }

    /**
     * Up to {@code limit} candidates not in {@code used} that could stand in
     * for a colour, nearest first.
     */
    public static List<Option> closest(Oklch ideal, List<Candidate> all, Metric metric, Set<?> used, int limit) {
        Distribution target = Distribution.of(Color.ofOklch(ideal));
        List<Option> options = new ArrayList<>();
        Set<Object> considered = new HashSet<>();
        for (Candidate c : all) {
            if (considered.add(c.key()) && !used.contains(c.key()))
                options.add(new Option(c, target.emd(c.distribution(), metric)));
        }
        // List.sort is stable, so ties keep their input order.
        options.sort((a, b) -> Double.compare(a.deltaE, b.deltaE));
        // A negative limit gives an empty list; a limit beyond the count gives every option.
        return List.copyOf(options.subList(0, Math.clamp(limit, 0, options.size())));
    }

    private static int nearest(double[] distances) {
        int best = 0;
        // Ties go to the lowest index.
        for (int j = 1; j < distances.length; j++) if (distances[j] < distances[best]) best = j;
        return best;
    }

    /**
     * The columns worth offering the assignment: for every row, its nearest
     * {@code max(NEAREST, rows)} columns (or all of them, if there are fewer),
     * in column order.
     */
    static int[] pool(double[][] cost) {
        // Needs at least one row; solve calls this only when freeRows > 0.
        int steps = cost.length, n = cost[0].length;
        int allowance = Math.min(n, Math.max(NEAREST, steps));
        boolean[] kept = new boolean[n];
        Integer[] order = new Integer[n];

        for (double[] distances : cost) {
            for (int j = 0; j < n; j++) order[j] = j;
            Arrays.sort(order, (a, b) -> Double.compare(distances[a], distances[b]));
            for (int k = 0; k < allowance; k++) kept[order[k]] = true;
        }

        int count = 0;
        for (boolean b : kept) if (b) count++;
        int[] pool = new int[count];
        for (int j = 0, k = 0; j < n; j++) if (kept[j]) pool[k++] = j;
        return pool;
    }

    /**
     * The cheapest one-to-one assignment of rows to columns, by the Hungarian
     * algorithm with row and column potentials. Needs at least as many columns
     * as rows; returns the column of each row.
     */
    static int[] assign(double[][] cost) {
        int n = cost.length, m = cost[0].length;
        // Arrays are 1-based. Column 0 is a dummy that holds the row being added.
        double[] u = new double[n + 1], v = new double[m + 1], slack = new double[m + 1];
        int[] row = new int[m + 1], from = new int[m + 1];
        boolean[] reached = new boolean[m + 1];

        for (int i = 1; i <= n; i++) {
            // Starts an augmenting path for row i from the dummy column.
            row[0] = i;
            Arrays.fill(slack, Double.POSITIVE_INFINITY);
            Arrays.fill(reached, false);
            int j = 0;
            do {
                reached[j] = true;
                int i0 = row[j], nearest = 0;
                double delta = Double.POSITIVE_INFINITY;

                for (int c = 1; c <= m; c++) {
                    if (reached[c]) continue;
                    // The reduced cost under the current potentials.
                    double reduced = cost[i0 - 1][c - 1] - u[i0] - v[c];
                    if (reduced < slack[c]) { slack[c] = reduced; from[c] = j; }
                    if (slack[c] < delta) { delta = slack[c]; nearest = c; }
                }
                for (int c = 0; c <= m; c++) {
                    // Raising u and lowering v by the same delta keeps tight edges in the tree at
                    // zero reduced cost.
                    if (reached[c]) { u[row[c]] += delta; v[c] -= delta; }
                    else slack[c] -= delta;
                }
                j = nearest;
            } while (row[j] != 0);

            // Walks back along from[], shifting each row one column along the path.
            do {
                int up = from[j];
                row[j] = row[up];
                j = up;
            } while (j != 0);
        }

        int[] assigned = new int[n];
        // Needs n <= m, so that every row ends up holding a column.
        for (int c = 1; c <= m; c++) if (row[c] != 0) assigned[row[c] - 1] = c - 1;
        return assigned;
    }
}
