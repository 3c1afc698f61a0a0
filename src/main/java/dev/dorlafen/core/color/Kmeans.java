package dev.dorlafen.core.color;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Clusters pixels by colour: the few colours that make up a texture, read off its pixels
 * rather than averaged together.
 *
 * <p>{@link #cluster} runs k-means++ seeding and Lloyd iterations over the pixels' colours in
 * OKLAB.  Each pixel is weighted by its alpha, so faint edge pixels count for less.
 */
public final class Kmeans {

    /** Fixed so the same pixels always give the same clusters. */
    private static final long SEED = 288975965505L;
    private static final int MAX_ROUNDS = 64;

    private Kmeans() {
    }

    /** Centres and the share of the weight each holds. */
    record Clusters(Oklab[] means, double[] weights) {
    }

    /**
     * Up to {@code k} representative colours of the pixels, most abundant first.  Fewer are
     * returned when there are not that many distinct colours; identical pixels are pooled
     * first.
     *
     * @param argb        pixels in ARGB order
     * @param k           the most colours wanted, at least one
     * @param alphaCutoff pixels with alpha below this are excluded
     */
    public static List<Color> cluster(int[] argb, int k, int alphaCutoff) {
        Clusters found = clusters(argb, k, alphaCutoff);
        List<Color> out = new ArrayList<>(found.means.length);
        for (Oklab mean : found.means) out.add(Color.of(mean));
        return out;
    }

    /** As {@link #cluster}, with the clusters' shares as well. */
    static Clusters clusters(int[] argb, int k, int alphaCutoff) {
        double[] weights = new double[argb.length];
        for (int i = 0; i < argb.length; i++) {
            // The unsigned shift yields alpha from 0 to 255 rather than a negative value.
            int a = argb[i] >>> 24;
            // Pixels under the cutoff keep weight zero and are skipped when pooling.
            if (a >= alphaCutoff) weights[i] = a / 255.0;
        }
        return clusters(argb, weights, k);
    }

    /**
     * weight must be at least as long as argb.
     */
    static Clusters clusters(int[] argb, double[] weight, int k) {
        if (k < 1) throw new IllegalArgumentException("k must be at least 1");
        // Pool identical colours in first-seen order; the seeding walks them in this order.
        Map<Integer, double[]> pooled = new LinkedHashMap<>();
        for (int i = 0; i < argb.length; i++) {
            if (weight[i] > 0) {
                // Alpha is masked off, so pixels with the same RGB but different alpha pool
                // together with their weights summed.
                pooled.computeIfAbsent(argb[i] & 0xFFFFFF, c -> new double[1])[0] += weight[i];
            }
        }
        Oklab[] pts = new Oklab[pooled.size()];
        double[] ws = new double[pooled.size()];
        int n = 0;
        for (var e : pooled.entrySet()) {
            pts[n] = Color.ofRgb(e.getKey()).oklab();
            ws[n++] = e.getValue()[0];
        }
        // A fresh Random with the fixed seed makes every call deterministic.
        return run(pts, ws, k, new Random(SEED));
    }

    private static Clusters run(Oklab[] pts, double[] w, int k, Random random) {
        int n = pts.length;
        // Nothing was weighted, so there are no clusters. Callers turn this into black.
        if (n == 0) return new Clusters(new Oklab[0], new double[0]);

        // kmeans++ seeding, each centre chosen in proportion to its weight times its squared
        // distance to the nearest one already chosen.
        List<Oklab> centres = new ArrayList<>();
        double[] odds = w.clone();
        double[] nearest = new double[n];
        Arrays.fill(nearest, Double.MAX_VALUE);
        while (centres.size() < k) {
            double total = 0;
            for (double o : odds) total += o;
            // With fewer distinct colours than k, seeding ends early with fewer centres.
            if (total <= 1e-12) break; // every point already lies on a centre
            double pick = random.nextDouble() * total;
            // Falls back to the last point in case rounding leaves pick non-negative after the
            // whole walk.
            int chosen = n - 1;
            for (int i = 0; i < n; i++) {
                pick -= odds[i];
                if (pick < 0) { chosen = i; break; }
            }
            centres.add(pts[chosen]);
            for (int i = 0; i < n; i++) {
                double d = pts[i].distance(pts[chosen]);
                // A chosen point's nearest distance becomes zero, and so do its odds, so it is
                // never picked twice.
                nearest[i] = Math.min(nearest[i], d * d);
                odds[i] = w[i] * nearest[i];
            }
        }

        Oklab[] means = centres.toArray(new Oklab[0]);
        int[] owner = new int[n];
        // Owners start at -1 so the first round always counts as moved and fills held.
        Arrays.fill(owner, -1);
        double[] held = new double[means.length];
        for (int round = 0; round < MAX_ROUNDS; round++) {
            boolean moved = false;
            for (int i = 0; i < n; i++) {
                int best = 0;
                for (int c = 1; c < means.length; c++) {
                    // Ties go to the lower-numbered centre.
                    if (pts[i].distance(means[c]) < pts[i].distance(means[best])) best = c;
                }
                if (owner[i] != best) { owner[i] = best; moved = true; }
            }
            // Once no owner changes, held from the previous round still matches the means.
            if (!moved) break;
            double[] l = new double[means.length], a = new double[means.length],
                    b = new double[means.length];
            held = new double[means.length];
            for (int i = 0; i < n; i++) {
                int c = owner[i];
                l[c] += pts[i].l() * w[i];
                a[c] += pts[i].a() * w[i];
                b[c] += pts[i].b() * w[i];
                held[c] += w[i];
            }
            for (int c = 0; c < means.length; c++) {
                // A centre that lost every point keeps its old position with nothing held, and
                // sorted drops it.
                if (held[c] > 0) means[c] = new Oklab(l[c] / held[c], a[c] / held[c], b[c] / held[c]);
            }
        }
        return sorted(means, held);
    }

    /** Centres holding nothing are dropped, the rest sorted largest first and normalised. */
    static Clusters sorted(Oklab[] means, double[] held) {
        List<Integer> order = new ArrayList<>();
        double total = 0;
        for (int c = 0; c < means.length; c++) {
            if (held[c] > 0) { order.add(c); total += held[c]; }
        }
        // Largest first. List.sort is stable, so equal holdings keep index order.
        order.sort((x, y) -> Double.compare(held[y], held[x]));
        Oklab[] outMeans = new Oklab[order.size()];
        double[] outWeights = new double[order.size()];
        for (int i = 0; i < outMeans.length; i++) {
            outMeans[i] = means[order.get(i)];
            outWeights[i] = held[order.get(i)] / total;
        }
        return new Clusters(outMeans, outWeights);
    }
}
