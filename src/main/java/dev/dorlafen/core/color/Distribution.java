package dev.dorlafen.core.color;

import java.util.ArrayList;
import java.util.List;

/**
 * A colour breakdown: parallel colours and weights, the weights summing to one.
 *
 * <p>Two distributions are compared by earth-mover distance under a {@link Metric}.
 * {@link #ofPixels(int[], int) Pixels} build one by clustering; a flat colour is one colour at
 * weight one.  Colours built from clusters are ordered most abundant first.
 */
public final class Distribution {

    /** The most colours a distribution holds. */
    public static final int MAX_ENTRIES = 8;

    /** The clusters extracted from a pixel block, before close ones are merged. */
    private static final int PIXEL_CLUSTERS = 4;

    /** Amounts below this are treated as exhausted, against floating point residue. */
    private static final double EMPTY = 1e-12;

    private final Color[] colours;
    private final double[] weights;

    private Distribution(Color[] colours, double[] weights) {
        this.colours = colours;
        this.weights = weights;
    }

    /** A flat face: one colour, all of it. */
    public static Distribution of(Color c) {
        return new Distribution(new Color[]{c}, new double[]{1});
    }

    /**
     * The distribution of the given colours, relative weights as given.  Weights are
     * normalised to sum to one; they must be equal in number to the colours, at least one,
     * finite, non negative, and at least one positive.
     */
    public static Distribution of(List<Color> colours, List<Double> weights) {
        // Both lists must be the same length, and that length must be between one and MAX_ENTRIES.
        int n = colours.size();
        if (n != weights.size()) throw new IllegalArgumentException("Each colour needs one weight");
        if (n < 1 || n > MAX_ENTRIES) {
            throw new IllegalArgumentException("A distribution holds 1 to " + MAX_ENTRIES + " colours");
        }
        double[] w = new double[n];
        double largest = 0;
        for (int i = 0; i < n; i++) {
            w[i] = weights.get(i);
            // Written as !(w >= 0) so that NaN, which fails every comparison, is rejected along
            // with negatives.
            if (!(w[i] >= 0) || Double.isInfinite(w[i])) {
                throw new IllegalArgumentException("Bad weight: " + w[i]);
            }
            largest = Math.max(largest, w[i]);
        }
        // All-zero weights cannot be normalised, so they are rejected before any division.
        if (largest <= 0) throw new IllegalArgumentException("The weights are all zero");
        // Scale by the largest before summing, so the sum of very large weights cannot overflow.
        double total = 0;
        // Each weight is divided by the largest as it is summed, so the largest becomes exactly 1
        // and the total lies between 1 and n. For example, weights 2 and 6 become 1/3 and 1, with
        // a total of 4/3, and then 0.25 and 0.75.
        for (int i = 0; i < n; i++) total += w[i] /= largest;
        for (int i = 0; i < n; i++) w[i] /= total;
        return new Distribution(colours.toArray(new Color[0]), w);
    }

    /** The distribution of ARGB pixels, ignoring those with alpha below the cutoff. */
    public static Distribution ofPixels(int[] argb, int alphaCutoff) {
        return ofClusters(Kmeans.clusters(argb, PIXEL_CLUSTERS, alphaCutoff));
    }

    /** The distribution of ARGB pixels under an explicit per-pixel weighting. */
    static Distribution ofPixels(int[] argb, double[] weights) {
        return ofClusters(Kmeans.clusters(argb, weights, PIXEL_CLUSTERS));
    }

    /**
     * Turns clusters into a distribution.  While any two cluster means lie closer than one
     * OKLAB just-noticeable difference, the closest pair is merged into its weighted centroid;
     * the result is then sorted most abundant first.  No clusters at all gives black.
     */
    private static Distribution ofClusters(Kmeans.Clusters clusters) {
        List<Oklab> means = new ArrayList<>(List.of(clusters.means()));
        List<Double> shares = new ArrayList<>();
        for (double w : clusters.weights()) shares.add(w);
        // Black at weight one is returned when no pixel is counted, for example when every alpha
        // is below the cutoff.
        if (means.isEmpty()) return Distribution.of(Color.ofRgb(0));
        double step = Metric.OKLAB.justNoticeable();
        while (true) {
            int x = -1, y = -1;
            // Starting at the step means only pairs strictly closer than one just-noticeable
            // difference are merged.
            double closest = step;
            for (int i = 0; i < means.size(); i++) {
                for (int j = i + 1; j < means.size(); j++) {
                    double d = means.get(i).distance(means.get(j));
                    if (d < closest) { closest = d; x = i; y = j; }
                }
            }
            // No pair is under the step, so merging is done. Each pass removes one mean, so there
            // are at most size − 1 passes.
            if (x < 0) break;
            double wx = shares.get(x), wy = shares.get(y), w = wx + wy;
            Oklab p = means.get(x), q = means.get(y);
            // This is the weighted centroid. For example, shares 0.75 and 0.25 at lightness 0.6
            // and 0.2 give lightness 0.5.
            means.set(x, new Oklab((p.l() * wx + q.l() * wy) / w, (p.a() * wx + q.a() * wy) / w,
                    (p.b() * wx + q.b() * wy) / w));
            shares.set(x, w);
            // y is always greater than x, so removing y leaves index x pointing at the merged
            // mean.
            means.remove(y);
            shares.remove(y);
        }
        Oklab[] m = means.toArray(new Oklab[0]);
        double[] s = new double[m.length];
        for (int i = 0; i < s.length; i++) s[i] = shares.get(i);
        // Sorting also drops zero shares and renormalises the weights to sum to one.
        Kmeans.Clusters merged = Kmeans.sorted(m, s);
        Color[] out = new Color[merged.means().length];
        for (int i = 0; i < out.length; i++) out[i] = Color.of(merged.means()[i]);
        return new Distribution(out, merged.weights());
    }

    /** The colours. */
    public List<Color> colours() { return List.of(colours); }

    /** The weights, parallel to the colours, summing to one. */
    public List<Double> weights() {
        List<Double> out = new ArrayList<>(weights.length);
        for (double w : weights) out.add(w);
        return List.copyOf(out);
    }

    /** The weighted mean in linear light: the single colour this would average down to. */
    public Color mean() {
        double[] sum = new double[3];
        for (int i = 0; i < colours.length; i++) {
            sum[0] += Color.linear(colours[i].red()) * weights[i];
            sum[1] += Color.linear(colours[i].green()) * weights[i];
            sum[2] += Color.linear(colours[i].blue()) * weights[i];
        }
        return Color.ofRgb(Color.pack(sum));
    }

    /**
     * The earth-mover distance to another distribution under the given metric: the least
     * total work in moving this distribution's weight onto the other's, each unit moved
     * costing the metric's distance between the two colours.
     */
    public double emd(Distribution other, Metric metric) {
        double[][] cost = new double[colours.length][other.colours.length];
        for (int i = 0; i < colours.length; i++) {
            for (int j = 0; j < other.colours.length; j++) {
                cost[i][j] = metric.distance(colours[i], other.colours[j]);
            }
        }
        // Both weight arrays sum to one, so the total supply equals the total demand.
        return transport(weights, other.weights, cost);
    }

    /** The same distribution with every colour tinted by the given RGB multiplier. */
    public Distribution tinted(int rgbMultiplier) {
        Color[] out = new Color[colours.length];
        for (int i = 0; i < out.length; i++) out[i] = colours[i].tinted(rgbMultiplier);
        // The weights array is shared with the new distribution. Nothing in this class writes to
        // it after construction.
        return new Distribution(out, weights);
    }

    /**
     * Least work to carry supply onto demand, by the successive shortest path method: the
     * cheapest augmenting route in the residual graph is found and saturated, repeatedly.
     */
    static double transport(double[] supply, double[] demand, double[][] cost) {
        int n = supply.length, m = demand.length;
        double[] left = supply.clone(), wanted = demand.clone();
        double[][] flow = new double[n][m];
        // This caps the number of augmentations. With at most eight colours a side, that is at
        // most 1024 rounds.
        for (int path = 0; path < 64 * (n + m); path++) {
            // Bellman–Ford from every supply with something left; nodes 0..n-1 are supplies,
            // n..n+m-1 demands, and existing flow can be sent back at negative cost.
            double[] dist = new double[n + m];
            int[] from = new int[n + m];
            boolean any = false;
            // Every supply that still has weight is a source at distance zero. Exhausted ones
            // start unreachable.
            for (int i = 0; i < n; i++) { dist[i] = left[i] > EMPTY ? 0 : Double.POSITIVE_INFINITY; any |= left[i] > EMPTY; from[i] = -1; }
            if (!any) break;
            for (int j = 0; j < m; j++) dist[n + j] = Double.POSITIVE_INFINITY;
            // Reverse edges have negative cost, so Bellman–Ford is used. It needs at most n + m
            // rounds and stops early once nothing relaxes.
            for (int round = 0; round < n + m; round++) {
                boolean changed = false;
                for (int i = 0; i < n; i++) {
                    for (int j = 0; j < m; j++) {
                        // The 1e-12 slack keeps rounding noise from relaxing the same edges back
                        // and forth.
                        if (dist[i] + cost[i][j] < dist[n + j] - 1e-12) { dist[n + j] = dist[i] + cost[i][j]; from[n + j] = i; changed = true; }
                        if (flow[i][j] > EMPTY && dist[n + j] - cost[i][j] < dist[i] - 1e-12) { dist[i] = dist[n + j] - cost[i][j]; from[i] = n + j; changed = true; }
                    }
                }
                if (!changed) break;
            }
            int end = -1;
            for (int j = 0; j < m; j++) {
                // The cheapest reachable demand that still wants weight becomes the path's end.
                if (wanted[j] > EMPTY && (end < 0 || dist[n + j] < dist[end])) end = n + j;
            }
            if (end < 0 || Double.isInfinite(dist[end])) break;
            double amount = wanted[end - n];
            int node;
            // Walking back finds the bottleneck. Forward edges are uncapacitated, while reverse
            // edges into a supply are limited by their existing flow. The walk stops at a source,
            // whose from is -1.
            for (node = end; from[node] >= 0; ) {
                int prev = from[node];
                if (node < n) amount = Math.min(amount, flow[node][prev - n]);
                node = prev;
            }
            // The source's remaining supply also limits the amount.
            amount = Math.min(amount, left[node]);
            left[node] -= amount;
            wanted[end - n] -= amount;
            for (node = end; from[node] >= 0; ) {
                int prev = from[node];
                // Entering a supply means a reverse edge, which cancels flow. Entering a demand
                // adds flow.
                if (node < n) flow[node][prev - n] -= amount; else flow[prev][node - n] += amount;
                node = prev;
            }
        }
        double total = 0;
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < m; j++) total += flow[i][j] * cost[i][j];
        }
        return total;
    }
}
