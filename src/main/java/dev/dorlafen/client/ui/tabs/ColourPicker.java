package dev.dorlafen.client.ui.tabs;

import dev.dorlafen.client.ARGB;
import dev.dorlafen.client.ColourFormat;
import dev.dorlafen.client.ModSettings;
import dev.dorlafen.client.ui.Bounds;
import dev.dorlafen.client.ui.Theme;
import dev.dorlafen.core.color.Color;
import dev.dorlafen.core.color.Oklch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * A colour picker: a saturation / value square, a vertical hue bar and three sliders in the
 * configured colour format, all editing one shared {@link TargetModel}.
 */
@Environment(EnvType.CLIENT)
public final class ColourPicker implements AutoCloseable {
	private static final int SQUARE_PX = 64;
	private static final int SLIDER_PX = 128;
	private static final int OUT_OF_GAMUT = 0xFF3A3F47;


	private static final int NONE = -1, SQUARE = 0, HUE_BAR = 1, SLIDER = 2;

	public final TargetModel model;
	private final Consumer<Boolean> onChange;

	private Bounds square = new Bounds(0, 0, 0, 0), hueBar = square;
	private final Bounds[] sliders = {square, square, square};
	private Pixels squarePixels, huePixels;
	private final Pixels[] sliderPixels = new Pixels[3];
	private float paintedHue = -1f;
	private String paintedFor;
	private final List<List<Double>> edges = List.of(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
	private int dragging = NONE;

	public ColourPicker(Color start, Consumer<Boolean> onChange) {
		this.model = new TargetModel(start);
		this.onChange = onChange;
	}

	/**
	 * Lays out the square and hue bar in {@code square} and stacks the three colour-format
	 * sliders in {@code sliders}, each with room for its letter and value.
	 */
	void layout(Bounds square, Bounds sliders) {
		layout(square);
		for (int i = 0; i < 3; i++) {
			// Rows are 11 apart for 9 px sliders, leaving a 2 px gap. Each slider gives up LABEL_W
			// on the left and VALUE_W on the right.
			this.sliders[i] = new Bounds(sliders.x() + LABEL_W, sliders.y() + i * 11, sliders.w() - LABEL_W - VALUE_W, SLIDER_H);
		}
	}

	/** Lays out only the square and hue bar in {@code r}; the sliders are hidden. */
	public void layout(Bounds r) {
		hueBar = new Bounds(r.right() - 8, r.y(), 8, r.h());
		square = new Bounds(r.x(), r.y(), r.w() - 10, r.h());
		// Zero width: unlaid sliders sit in no bounds - neither rendered nor hit.
		for (int i = 0; i < 3; i++) this.sliders[i] = new Bounds(0, 0, 0, 0);
	}

	public boolean dragging() {
		return dragging != NONE;
	}

	static final int SLIDER_H = 9;
	static final int LABEL_W = 9;
	static final int VALUE_W = 26;

	public void render(class_332 g, class_327 font, float alpha) {
		paint();
		float[] hsv = model.hsv();
		squarePixels.draw(g, square.x(), square.y(), square.w(), square.h(), alpha);
		huePixels.draw(g, hueBar.x(), hueBar.y(), hueBar.w(), hueBar.h(), alpha);

		// The two point markers have to stay visible over any colour, hence the dark ring.
		int hx = square.x() + Math.round(hsv[1] * (square.w() - 1));
		int hy = square.y() + Math.round((1 - hsv[2]) * (square.h() - 1));
		g.method_49601(hx - 3, hy - 3, 7, 7, 0xFF000000);
		g.method_49601(hx - 2, hy - 2, 5, 5, 0xFFFFFFFF);

		int by = hueBar.y() + Math.round(hsv[0] / 360f * (hueBar.h() - 1));
		g.method_25294(hueBar.x() - 1, by - 1, hueBar.right() + 1, by + 2, 0xFF000000);
		g.method_25294(hueBar.x() - 1, by, hueBar.right() + 1, by + 1, 0xFFFFFFFF);

		ColourFormat format = ModSettings.colourFormat;
		double[] at = positions(format);
		String[] values = values(format);
		String[] letters = letters(format);
		for (int i = 0; i < 3; i++) {
			Bounds s = sliders[i];
			// A zero-width slider means layout(Bounds) hid them all, so the remaining ones are
			// skipped too.
			if (s.w() == 0) break;
			// The letter sits in the gap beside the tile; the readout is right-aligned into
			// the strip after it. Neighbouring digit counts then cannot shift anything.
			g.method_51433(font, letters[i], s.x() - LABEL_W, s.y() + 1, ARGB.multiplyAlpha(Theme.DIM, alpha), false);
			sliderPixels[i].draw(g, s.x(), s.y(), s.w(), s.h(), alpha);

			// White seams where the slider crosses the gamut boundary.
			for (double edge : edges.get(i)) {
				int ex = s.x() + (int) Math.round(edge * (s.w() - 1));
				g.method_25294(ex, s.y(), ex + 1, s.bottom(), 0xFFFFFFFF);
			}

			// The handle at the current position, framed in black so it shows over any colour.
			int kx = s.x() + (int) Math.round(at[i] * (s.w() - 1));
			g.method_25294(kx - 1, s.y() - 1, kx + 2, s.bottom() + 1, 0xFF000000);
			g.method_25294(kx, s.y() - 1, kx + 1, s.bottom() + 1, 0xFFFFFFFF);

			g.method_51433(font, values[i], s.right() + VALUE_W - font.method_1727(values[i]),
					s.y() + 1, ARGB.multiplyAlpha(Theme.TEXT, alpha), false);
		}
	}

	/**
	 * Rebuilds only what changed: the square when the hue moves, the sliders when the format
	 * or the slider positions do.
	 */
	private void paint() {
		if (squarePixels == null) {
			squarePixels = new Pixels(SQUARE_PX, SQUARE_PX);
			huePixels = new Pixels(1, SQUARE_PX);
			for (int i = 0; i < 3; i++) sliderPixels[i] = new Pixels(SLIDER_PX, 1);
			// The hue bar is fixed, so it is painted once.
			int[] hues = new int[SQUARE_PX];
			for (int y = 0; y < SQUARE_PX; y++) {
				// The hue runs 0 to 360 inclusive over 64 rows, so the last row repeats the first
				// row's red.
				hues[y] = 0xFF000000 | Color.fromHsv(y * 360f / (SQUARE_PX - 1), 1f, 1f).rgb();
			}
			huePixels.set(hues);
			// -1 and null force the square and strips to repaint after the pixel buffers are
			// (re)allocated.
			paintedHue = -1f;
			paintedFor = null;
		}

		float hue = model.hsv()[0];
		if (hue != paintedHue) {
			paintedHue = hue;
			int[] px = new int[SQUARE_PX * SQUARE_PX];
			for (int y = 0; y < SQUARE_PX; y++) {
				for (int x = 0; x < SQUARE_PX; x++) {
					// Saturation rises to the right and value falls downward, matching the marker
					// maths in render.
					px[y * SQUARE_PX + x] = 0xFF000000 | Color.fromHsv(hue, x / (float) (SQUARE_PX - 1), 1 - y / (float) (SQUARE_PX - 1)).rgb();
				}
			}
			squarePixels.set(px);
		}

		ColourFormat format = ModSettings.colourFormat;
		// The key covers all three positions because each strip shows the other two channels held
		// fixed. Any channel moving repaints every strip.
		String key = format + Arrays.toString(positions(format));
		if (!key.equals(paintedFor)) {
			paintedFor = key;
			for (int i = 0; i < 3; i++) {
				int[] px = new int[SLIDER_PX];
				edges.get(i).clear();
				boolean before = false;
				for (int x = 0; x < SLIDER_PX; x++) {
					Color c = colourAlong(format, i, x / (double) (SLIDER_PX - 1));
					boolean in = c != null;
					// Positions outside the gamut get a fixed dark fill.
					px[x] = in ? 0xFF000000 | c.rgb() : OUT_OF_GAMUT;
					// A seam lies halfway between neighbouring pixels that differ in gamut membership.
					if (x > 0 && in != before) edges.get(i).add((x - 0.5) / (SLIDER_PX - 1));
					before = in;
				}
				sliderPixels[i].set(px);
			}
		}
	}

	/** Letter per slider: chroma's C, not plain S, under OKLCH. */
	private static String[] letters(ColourFormat format) {
		return switch (format) {
			case OKLCH -> new String[]{"L", "C", "H"};
			case RGB -> new String[]{"R", "G", "B"};
			case HSL -> new String[]{"H", "S", "L"};
		};
	}

	/** The three readout fields as text in the given format. */
	private String[] values(ColourFormat format) {
		return switch (format) {
			case OKLCH -> {
				Oklch lch = model.lch();
				yield new String[]{
						String.format(Locale.ROOT, "%.2f", lch.l()),
						String.format(Locale.ROOT, "%.3f", lch.c()).substring(1),
						Math.round(lch.h()) % 360 + "°"
				};
			}
			case RGB -> {
				Color c = model.colour();
				yield new String[]{String.valueOf(c.red()), String.valueOf(c.green()), String.valueOf(c.blue())};
			}
			case HSL -> {
				float[] hsl = model.hsl();
				yield new String[]{Math.round(hsl[0]) % 360 + "°", Math.round(hsl[1] * 100) + "%", Math.round(hsl[2] * 100) + "%"};
			}
		};
	}

	/**
	 * Each slider's handle as a fraction of its channel's range; OKLCH chroma is scaled
	 * against a ceiling of 0.4.
	 */
	private double[] positions(ColourFormat format) {
		return switch (format) {
			case OKLCH -> { Oklch lch = model.lch();
				// Chroma against the 0.4 ceiling: c = 0.1 puts the handle at 0.25.
				yield new double[]{lch.l(), lch.c() / TargetModel.CHROMA_MAX, lch.h() / 360}; }
			case RGB -> { Color c = model.colour();
				yield new double[]{c.red() / 255.0, c.green() / 255.0, c.blue() / 255.0}; }
			case HSL -> { float[] hsl = model.hsl();
				yield new double[]{hsl[0] / 360, hsl[1], hsl[2]}; }
		};
	}

	private static Oklch along(Oklch lch, int slider, double t) {
		return switch (slider) {
			case 0 -> lch.withL(t);
			case 1 -> lch.withC(t * TargetModel.CHROMA_MAX);
			// 359.99 keeps the far end just short of 360.
			default -> lch.withHue(t * TargetModel.HUE_MAX);
		};
	}

	/** One 8-bit channel of a packed RGB value set to {@code t} scaled to 0–255, the rest untouched. */
	private static int withChannel(int rgb, int slider, double t) {
		int shift = 16 - 8 * slider;              // R, then G, then B
		// Shift binds before & and |, so this clears the channel and ORs in the new byte. For
		// slider 0, t = 0.5 sets red to 128.
		return rgb & ~(0xFF << shift) | (int) Math.round(t * 255) << shift;
	}

	private static float[] withHsl(float[] hsl, int slider, double t) {
		// Writes into the array passed in and returns that same array.
		hsl[slider] = (float) (slider == 0 ? t * 360 : t);
		return hsl;
	}

	/**
	 * The colour at {@code t} along one slider, in the format's own space, or {@code null}
	 * where an OKLCH position falls outside the gamut.
	 */
	private Color colourAlong(ColourFormat format, int slider, double t) {
		return switch (format) {
			case OKLCH -> { Oklch c = along(model.lch(), slider, t);
				yield c.inGamut() ? Color.ofOklch(c) : null; }
			case RGB -> Color.ofRgb(withChannel(model.colour().rgb(), slider, t));
			case HSL -> { float[] hsl = withHsl(model.hsl(), slider, t); yield Color.fromHsl(hsl[0], hsl[1], hsl[2]); }
		};
	}

	private void setSlider(ColourFormat format, int slider, double t) {
		switch (format) {
			case OKLCH -> model.setLch(along(model.lch(), slider, t));
			case RGB -> model.setColour(Color.ofRgb(withChannel(model.colour().rgb(), slider, t)));
			case HSL -> { float[] hsl = withHsl(model.hsl(), slider, t); model.setHsl(hsl[0], hsl[1], hsl[2]); }
		}
	}

	public boolean mouseClicked(double mx, double my) {
		dragging = NONE;
		// Slider hit areas reach one pixel above and below the strip.
		if (square.contains(mx, my)) dragging = SQUARE;
		else if (hueBar.contains(mx, my)) dragging = HUE_BAR;
		else for (int i = 0; i < 3; i++) if (grown(sliders[i]).contains(mx, my)) dragging = SLIDER + i;
		if (dragging == NONE) return false;
		moveTo(mx, my);
		return true;
	}

	public boolean mouseDragged(double mx, double my) {
		if (dragging == NONE) return false;
		moveTo(mx, my);
		return true;
	}

	/** Ends the drag, if any, and reports the settled change. */
	public boolean mouseReleased() {
		if (dragging == NONE) return false;
		dragging = NONE;
		onChange.accept(true);    // The drag's end settles on a final value.
		return true;
	}

	/** Nudges the hovered slider by one step: 1/255 in RGB, 0.01 of the range otherwise. */
	boolean mouseScrolled(double mx, double my, double delta) {
		ColourFormat format = ModSettings.colourFormat;
		double step = format == ColourFormat.RGB ? 1 / 255.0 : 0.01;
		for (int i = 0; i < 3; i++) {
			if (!grown(sliders[i]).contains(mx, my)) continue;
			// signum makes any wheel delta move exactly one step, clamped to the slider's ends.
			setSlider(format, i, Math.clamp(positions(format)[i] + Math.signum(delta) * step, 0, 1));
			onChange.accept(true);
			return true;
		}
		return false;
	}

	private static Bounds grown(Bounds b) {
		return new Bounds(b.x(), b.y() - 1, b.w(), b.h() + 2);
	}

	private void moveTo(double mx, double my) {
		float[] hsv = model.hsv();
		if (dragging == SQUARE) {
			model.setHsv(hsv[0], (float) fraction(mx, square.x(), square.w()), 1f - (float) fraction(my, square.y(), square.h()));
		} else if (dragging == HUE_BAR) {
			model.setHsv((float) fraction(my, hueBar.y(), hueBar.h()) * 360f, hsv[1], hsv[2]);
		} else {
			Bounds s = sliders[dragging - SLIDER];
			setSlider(ModSettings.colourFormat, dragging - SLIDER, fraction(mx, s.x(), s.w()));
		}
		// false marks an in-between value while dragging; release and scroll report true for a
		// settled one.
		onChange.accept(false);
	}

	private static double fraction(double at, int start, int length) {
		// Dividing by length - 1 lets the last pixel reach 1. max(1, …) avoids dividing by zero on
		// bounds of zero or one pixel.
		return Math.clamp((at - start) / Math.max(1, length - 1), 0, 1);
	}

	@Override
	public void close() {
		if (squarePixels == null) return;
		squarePixels.close();
		huePixels.close();
		for (Pixels p : sliderPixels) p.close();
		// Nulling squarePixels makes the next paint() reallocate everything and also lets close()
		// run twice.
		squarePixels = null;
	}
}
