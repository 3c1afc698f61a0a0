package dev.dorlafen.client.index;

import dev.dorlafen.client.Abgr;
import dev.dorlafen.core.color.TextureStats;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_1079;
import net.minecraft.class_2960;
import net.minecraft.class_3298;
import net.minecraft.class_3300;
import net.minecraft.class_7771;

/**
 * Reads a texture and reduces it to a 16 by 16 grid of averaged colours and coverages.
 */
@Environment(EnvType.CLIENT)
final class Textures {
	private Textures() {}

	/** The number of cells per side of the reduced grid. */
	static final int SIDE = 16;

	/**
	 * Linear light for each 8-bit sRGB value, filled in the static block below.
	 */
	private static final double[] LINEAR = new double[256];

	/** How many sub-pixels per side each partly covered cell is spread over. */
	private static final int SUB = 8;

	/** A texture reduced to the grid: a colour and a coverage per cell, and whether it animates. */
	@Environment(EnvType.CLIENT)
	record Frame(int[] rgb, float[] alpha, boolean animated) {
		/** Turns summed linear colours and coverages into sRGB colours and coverages clamped to 1. */
		static Frame of(double[][] cells, boolean animated) {
			int[] rgb = new int[cells.length];
			float[] alpha = new float[cells.length];
			for (int i = 0; i < cells.length; i++) {
				double a = cells[i][3];
				// A cell with no coverage stays colour 0 and coverage 0.
				if (a <= 0) continue;
				// Dividing by the coverage undoes the alpha weighting, leaving the cell's average
				// colour.
				rgb[i] = encode(cells[i][0] / a) << 16 | encode(cells[i][1] / a) << 8 | encode(cells[i][2] / a);
				// The clamp keeps rounding from taking the coverage past 1.
				alpha[i] = (float) Math.min(1, a);
			}
			return new Frame(rgb, alpha, animated);
		}

		/**
		 * The statistics of this frame. When every cell is fully clear or fully opaque it is read at
		 * the grid's own size; otherwise each cell becomes a block of sub-pixels, as many of them
		 * opaque as its coverage calls for, with one partly transparent pixel for the remainder.
		 */
		TextureStats stats() {
			boolean plain = true;
			for (float a : alpha) plain &= a == 0 || a == 1;
			int side = plain ? SIDE : SIDE * SUB;
			int per = plain ? 1 : SUB;
			int[] argb = new int[side * side];
			for (int i = 0; i < alpha.length; i++) {
				if (alpha[i] <= 0) continue;
				// For example, coverage 0.3 with 8 sub-pixels per side gives 19.2: 19 opaque
				// pixels and one of alpha round(0.2 × 255) = 51.
				double wanted = alpha[i] * per * per;
				// The small margin stops a value like 31.9999999 from losing a whole pixel.
				int whole = (int) Math.floor(wanted + 1e-6);
				int rest = (int) Math.round((wanted - whole) * 255);
				// A cell under one sub-pixel still gets a pixel of alpha at least 16, the
				// threshold reduce() drops at.
				if (whole == 0) rest = Math.max(rest, TextureStats.ALPHA_CUTOFF);
				int x0 = (i % SIDE) * per, y0 = (i / SIDE) * per;
				for (int n = 0; n < whole; n++)
					argb[(y0 + n / per) * side + x0 + n % per] = 0xFF000000 | rgb[i];
				// The check on whole keeps the extra pixel inside its own cell.
				if (rest >= TextureStats.ALPHA_CUTOFF && whole < per * per)
					argb[(y0 + whole / per) * side + x0 + whole % per] = rest << 24 | rgb[i];
			}
			return TextureStats.of(argb, side, side);
		}
	}

	static {
		for (int i = 0; i < 256; i++) {
			double v = i / 255.0;
			// The standard sRGB decoding curve; encode() is its inverse.
			LINEAR[i] = v <= 0.04045 ? v / 12.92 : Math.pow((v + 0.055) / 1.055, 2.4);
		}
	}

	/**
	 * Reads a sprite's texture file and reduces it. An animated texture is averaged over its frames,
	 * weighted by their times, when {@code averageFrames} is set, and read from its first frame
	 * otherwise. Returns null when the file is missing or can't be read.
	 */
	static Frame read(class_3300 resources, class_2960 sprite, boolean averageFrames) {
		class_2960 file = class_2960.method_60655(sprite.method_12836(), "textures/" + sprite.method_12832() + ".png");
		Optional<class_3298> found = resources.method_14486(file);
		if (found.isEmpty()) return null;

		try (InputStream in = found.get().method_14482(); class_1011 image = class_1011.method_4309(in)) {
			int w = image.method_4307(), h = image.method_4323();
			Optional<class_1079> animation = found.get().method_14481().method_43041(class_1079.field_5337);
			if (animation.isEmpty()) {
				// Without animation data, the whole image is one frame with weight 1.
				return Frame.of(reduce(image, List.of(new int[]{0, 0, 1}), w, h), false);
			}

			class_7771 size = animation.get().method_24143(w, h);
			int fw = size.comp_1049(), fh = size.comp_1050();
			// Frames are laid out in rows and columns; a 16×64 strip of 16×16 frames is 1 column
			// and 4 frames.
			int columns = w / fw;
			int count = columns * (h / fh);
			// A frame size larger than the image leaves no frames, so it is treated as unreadable.
			if (count < 1) return null;

			List<int[]> frames = new ArrayList<>();
			int frameTime = animation.get().method_4684();
			animation.get().method_33460((index, time) -> {
				// Frame indices past the frames the image holds are dropped.
				if (index < count) frames.add(new int[]{ (index % columns) * fw, (index / columns) * fh, time });
			});
			if (frames.isEmpty()) {
				// With no explicit frame list, every frame is used in order with the default frame
				// time.
				for (int i = 0; i < count; i++) frames.add(new int[]{ (i % columns) * fw, (i / columns) * fh, frameTime });
			}

			// This is set from the frame count even when only the first frame is read.
			boolean animated = frames.size() > 1;
			return Frame.of(reduce(image, averageFrames ? frames : frames.subList(0, 1), fw, fh), animated);
		} catch (Exception ignored) {
			// Any failure while reading gives null, the same as a missing file.
			return null;
		}
	}

	/**
	 * Sums each grid cell's linear colour and coverage over {@code frames}, each frame weighted by
	 * its share of the total time. Pixels with an alpha below 16 are skipped.
	 */
	private static double[][] reduce(class_1011 image, List<int[]> frames, int fw, int fh) {
		double[][] cells = new double[SIDE * SIDE][4];

		double totalTime = 0;
		for (int[] frame : frames) totalTime += frame[2];

		for (int[] frame : frames) {
			for (int cy = 0; cy < SIDE; cy++) {
				// The max gives each cell at least one pixel; with a frame 8 tall, cells 0 and 1
				// both read row 0.
				int y0 = cy * fh / SIDE, y1 = Math.max(y0 + 1, (cy + 1) * fh / SIDE);
				for (int cx = 0; cx < SIDE; cx++) {
					int x0 = cx * fw / SIDE, x1 = Math.max(x0 + 1, (cx + 1) * fw / SIDE);
					// Time share divided by the cell's pixel count, so a fully opaque cell sums to
					// 1 over all frames.
					double share = (frame[2] / totalTime) / ((x1 - x0) * (y1 - y0));
					double[] cell = cells[cy * SIDE + cx];
					for (int y = y0; y < y1; y++) {
						for (int x = x0; x < x1; x++) {
							int p = Abgr.get(image, frame[0] + x, frame[1] + y);
							int alpha = p >>> 24;
							// Near-transparent pixels add neither colour nor coverage.
							if (alpha < TextureStats.ALPHA_CUTOFF) continue;

							double a = (alpha / 255.0) * share;
							cell[0] += LINEAR[(p >> 16) & 0xff] * a;
							cell[1] += LINEAR[(p >> 8) & 0xff] * a;
							cell[2] += LINEAR[p & 0xff] * a;
							cell[3] += a;
						}
					}
				}
			}
		}

		return cells;
	}

	/** An sRGB channel value (0-255) as linear light. */
	static double linear(int channel) {
		return LINEAR[channel];
	}

	/** Back to 0-255 sRGB from linear light. */
	private static int encode(double linear) {
		// The clamp keeps the result within 0-255.
		double v = Math.clamp(linear, 0, 1);
		return (int) Math.round((v <= 0.0031308 ? v * 12.92 : 1.055 * Math.pow(v, 1 / 2.4) - 0.055) * 255);
	}
}
