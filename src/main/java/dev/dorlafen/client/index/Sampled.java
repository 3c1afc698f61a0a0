package dev.dorlafen.client.index;

import dev.dorlafen.core.color.Color;
import dev.dorlafen.core.color.Distribution;
import dev.dorlafen.core.color.Face;
import dev.dorlafen.core.color.Scale;
import dev.dorlafen.core.color.Shading;
import dev.dorlafen.core.color.TextureStats;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * A read texture with its statistics, and its distributions shaded for each face, worked out on
 * first use and kept.
 */
@Environment(EnvType.CLIENT)
final class Sampled {
	private static final Face[] FACES = Face.values();

	final TextureStats stats;
	final boolean animated;
	/** The frame this was read from, or null when built from statistics alone. */
	final Textures.Frame frame;

	/**
	 * One slot per scale and face, indexed by their ordinals and filled on first use.
	 */
	private final Distribution[][] shaded = new Distribution[Scale.values().length][FACES.length];

	Sampled(Textures.Frame frame) {
		this.stats = frame.stats();
		this.animated = frame.animated();
		this.frame = frame;
	}

	/** A reading built from statistics alone, with no frame behind it. */
	Sampled(TextureStats stats, boolean animated) {
		this.stats = stats;
		this.animated = animated;
		this.frame = null;
	}

	/**
	 * The colours a scale of detail sets the texture out to, shaded as for {@code shadeAs}. The
	 * shading changes only the colours, never their weights.
	 */
	Distribution distribution(Scale scale, Face shadeAs) {
		Distribution plain = stats.distribution(scale);
		// Without a face, or with a factor of 1, the plain distribution is returned and nothing is
		// cached.
		if (shadeAs == null || Shading.factor(shadeAs) == 1) return plain;

		Distribution d = shaded[scale.ordinal()][shadeAs.ordinal()];
		if (d == null) {
			List<Color> colours = new ArrayList<>();
			for (Color c : plain.colours()) colours.add(Shading.apply(c, shadeAs));
			// The weights are taken over from the plain distribution unchanged; only the colours
			// are shaded.
			shaded[scale.ordinal()][shadeAs.ordinal()] = d = Distribution.of(colours, plain.weights());
		}
		return d;
	}
}
