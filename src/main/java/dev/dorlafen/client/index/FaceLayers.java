package dev.dorlafen.client.index;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2680;

/**
 * What a face shows: one texture, or several textures drawn on it, and their blended reading.
 *
 * <p>When every layer covers the whole face (see {@link #WHOLE}) the layers are composited over
 * each other; otherwise each is weighted by how much of the face it covers.
 */
@Environment(EnvType.CLIENT)
final class FaceLayers {

    /** Area from which a layer counts as covering the whole face. */
    private static final double WHOLE = 0.99;

    private static final int KEPT = 16;

    @Environment(EnvType.CLIENT)
    record Layer(String sprite, Sampled plain, int tintIndex, TintSource source, double area) {}

    final List<Layer> layers;

    /** Whether every layer covers the whole face, so layers are composited rather than weighted by area. */
    private final boolean stacked;
    private final boolean tinted;
    private final Sampled untinted;

    /** Blends keyed by their tints; cleared once it holds {@link #KEPT} of them. */
    private final Map<List<Integer>, Sampled> byTint = new ConcurrentHashMap<>();

    FaceLayers(List<Layer> layers) {
        this.layers = List.copyOf(layers);
        this.stacked = layers.stream().allMatch(l -> l.area >= WHOLE);
        this.tinted = layers.stream().anyMatch(l -> l.source != null);
        this.untinted = layers.size() == 1
                ? layers.getFirst().plain()
                : combine(null);
    }

    /** What this face is, for grouping states that look the same. */
    String key() {
        return layers.stream()
                .map(l -> l.tintIndex < 0 ? l.sprite : l.sprite + "#" + l.tintIndex)
                .collect(Collectors.joining("+"));
    }

    boolean tinted() {
        return tinted;
    }

    boolean animated() {
        return untinted.animated;
    }

    /** The colour of the first tinted layer, or -1 if none is tinted. */
    int firstTint(TintContext tint, class_2680 state) {
        for (var l : layers) {
            if (l.source != null) {
                return tint.colour(l.source, state);
            }
        }
        return TintContext.NO_TINT;
    }

    /**
     * The reading under a tint context: the untinted one when no layer takes a tint, otherwise the
     * tinted blend, cached by the layers' tint colours.
     */
    Sampled sample(class_2680 state, TintContext tint) {
        if (!tinted) {
            return untinted;
        }
        var colours = layers.stream()
                .map(l -> l.source == null ? TintContext.NO_TINT : tint.colour(l.source, state)).toList();
        if (colours.stream().allMatch(c -> c == TintContext.NO_TINT)) {
            return untinted;
        }
        var s = byTint.get(colours);
        if (s == null) {
            if (byTint.size() >= KEPT) {
                byTint.clear();
            }
            s = layers.size() == 1
                    ? new Sampled(untinted.stats.tinted(colours.getFirst()), untinted.animated)
                    : combine(colours);
            byTint.put(colours, s);
        }
        return s;
    }

    /**
     * The layers blended per pixel in linear light: composited over each other when stacked,
     * otherwise weighted by each layer's share of the total area.
     *
     * @param tints one colour per layer, -1 for none, or null for a tintless build of every layer
     */
    private Sampled combine(List<Integer> tints) {
        double[][] cells = new double[256][4];
        // Stacked layers overlay and are weighted by opacity alone; separate ones share the face
        // out in proportion to how much of it each covers.
        var totalArea = layers.stream().mapToDouble(Layer::area).sum();
        var animated = false;
        for (var n = 0; n < layers.size(); n++) {
            var layer = layers.get(n);
            animated |= layer.plain.animated;
            var tint = tints == null ? TintContext.NO_TINT : tints.get(n);
            var frame = layer.plain.frame;
            for (var i = 0; i < cells.length; i++) {
                var p = frame.rgb()[i];
                double a = frame.alpha()[i];
                if (a == 0) {
                    continue;
                }
                // Tinted per channel, without building colour objects in this inner loop.
                var r = channel((p >> 16) & 0xFF, (tint >> 16) & 0xFF, tint);
                var g = channel((p >> 8) & 0xFF, (tint >> 8) & 0xFF, tint);
                var b = channel(p & 0xFF, tint & 0xFF, tint);
                var c = cells[i];
                if (stacked) {
                    c[0] = r * a + c[0] * (1 - a);
                    c[1] = g * a + c[1] * (1 - a);
                    c[2] = b * a + c[2] * (1 - a);
                    c[3] = a + c[3] * (1 - a);
                } else {
                    var share = a * layer.area() / totalArea;
                    c[0] += r * share;
                    c[1] += g * share;
                    c[2] += b * share;
                    c[3] += share;
                }
            }
        }
        return new Sampled(Textures.Frame.of(cells, animated));
    }

    /** One channel, multiplied by the tint's channel unless {@code tint} is -1, in linear light. */
    private static double channel(int value, int tintChannel, int tint) {
        return Textures.linear(tint == TintContext.NO_TINT ? value : (value * tintChannel + 127) / 255);
    }
}
