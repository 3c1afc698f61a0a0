package dev.dorlafen.client.index;

import dev.dorlafen.core.color.Color;
import dev.dorlafen.core.color.Distribution;
import dev.dorlafen.core.color.Face;
import dev.dorlafen.core.color.Scale;
import dev.dorlafen.core.color.TextureStats;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2680;

/**
 * What the book is matching against: a plain colour, or the texture a block shows toward one of
 * its faces.
 */
@Environment(EnvType.CLIENT)
public final class Target {
	private final Color colour;
	private final Distribution flat;
	private final TextureStats texture;

	private Target(Color colour, TextureStats texture) {
		this.colour = colour;
		// A flat distribution is built even for a texture target, though distribution() returns it
		// only when there is no texture.
		this.flat = Distribution.of(colour);
		this.texture = texture;
	}

	public static Target of(Color c) {
		return new Target(c, null);
	}

	/** The texture a block shows toward a face, as a target to match. */
	public static Target of(Entry e, Face f, TintContext tint) {
		TextureStats stats = e.face(f, tint);
		// The colour kept is the texture's mean at T1, while the full statistics stay for
		// distribution().
		return new Target(stats.mean(Scale.T1), stats);
	}

	/** The texture or textures a block in a given state shows toward one direction. */
	public static Target of(Entry e, class_2680 as, Face f, TintContext tint) {
		TextureStats stats = e.layers(f).sample(as, tint).stats;
		return new Target(stats.mean(Scale.T1), stats);
	}

	/** The colours a scale of detail sets the target out to. A plain colour is one, at any scale. */
	public Distribution distribution(Scale s) {
		// For a plain colour, the scale is ignored.
		return texture == null ? flat : texture.distribution(s);
	}

	public Color colour() {
		return colour;
	}

	/** Whether the target is a single colour, which any scale sets out to the same. */
	public boolean flat() {
		return texture == null;
	}

}
