package dev.dorlafen.client.ui;

import dev.dorlafen.client.input.MouseButtonEvent;
import dev.dorlafen.client.ui.tabs.ColourPicker;
import dev.dorlafen.client.ui.tabs.TargetModel;
import dev.dorlafen.core.color.Color;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_7919;

/**
 * A colour picker dialog: the {@link ColourPicker} plus hex, RGB and HSL
 * fields inside a {@link Popup}, with a done button. Every change -- picker
 * or field -- reaches {@code onChange} at once.
 */
@Environment(EnvType.CLIENT)
final class ColourDialog extends Popup {
	private final ColourPicker picker;
	private final Consumer<Color> onChange;
	private class_342 hex;
	private class_342 rgb;
	private class_342 hsl;
	/** True while a model change writes the fields, so the writes' listeners stand down. */
	private boolean filling;
	private static final int LABEL_W = 26;
	private static final int ROW = 18;

	ColourDialog(class_2561 title, Color start, Consumer<Color> onChange, Runnable onClose) {
		super(title, 236, 100, onClose);
		this.onChange = onChange;
		// A picker change refills all three fields, since none of them was the writer.
		this.picker = new ColourPicker(start, c -> picked(null));
	}

	@Override
	protected void build(Bounds in) {
		TargetModel model = picker.model;
		// Worked example: a 220 by 80 area gives min(80, 96) = 80, so the picker is 90 wide and 80
		// tall.
		int side = Math.min(in.h(), in.w() / 2 - 14);
		picker.layout(new Bounds(in.x(), in.y(), side + 10, side));

		// Fields start past the picker's side + 10 width, a 6-pixel gap, and the label column.
		int fx = in.x() + side + 16 + LABEL_W;
		int fw = in.right() - fx;
		int y = in.y();
		// The listener reads the hex field, which is still null until field returns. typed ignores
		// calls that come before that.
		hex = widgets.field(fx, y, fw, model.hex(), text -> typed(hex, text, model::typeHex));
		hex.method_1880(7);
		hex.method_47400(class_7919.method_47407(class_2561.method_43471("match.dorlafen.hex.tip")));
		y += ROW;
		rgb = widgets.field(fx, y, fw, model.rgbText(), text -> typed(rgb, text, model::typeRgb));
		rgb.method_1880(13);
		rgb.method_47400(class_7919.method_47407(class_2561.method_43471("match.dorlafen.rgb.tip")));
		y += ROW;
		hsl = widgets.field(fx, y, fw, model.hslText(), text -> typed(hsl, text, model::typeHsl));
		hsl.method_1880(13);
		hsl.method_47400(class_7919.method_47407(class_2561.method_43471("match.dorlafen.hsl.tip")));

		class_2561 done = class_2561.method_43471("gui.done");
		int doneW = Widgets.buttonWidth(done) + 14;
		widgets.button(in.right() - doneW, in.bottom() - 16, doneW, done, this::close);
	}

	/** A typed field reports here as the user types: valid text writes through at once; bad text tints the field red. */
	private void typed(class_342 field, String text, Predicate<String> take) {
		// Skipped while picked is writing the fields, so a refill doesn't feed back into the
		// model.
		if (filling || field == null) return;
		boolean valid = take.test(text);
		field.method_1868(valid ? 0xFFE0E0E0 : Theme.FIELD_BAD);
		// The edited field is passed as the exception, so its text and caret stay as typed.
		if (valid) picked(field);
	}

	/** Every writer lands here: refill the other fields (tinted valid), then hand the model's colour to {@code onChange}. */
	private void picked(class_342 except) {
		TargetModel model = picker.model;
		filling = true;
		// On the first pass, every field must already exist, or these writes would fail.
		if (hex != except) hex.method_1852(model.hex());
		if (rgb != except) rgb.method_1852(model.rgbText());
		if (hsl != except) hsl.method_1852(model.hslText());
		for (class_342 field : List.of(hex, rgb, hsl))
			if (field != except) field.method_1868(0xFFE0E0E0);
		filling = false;
		// Called after the fields are refilled, so onChange sees the dialog already in step.
		onChange.accept(model.colour());
	}

	@Override
	protected void draw(class_332 graphics, Bounds in, int mouseX, int mouseY) {
		class_327 font = class_310.method_1551().field_1772;
		picker.render(graphics, font, 1f);
		String[] names = {"hex", "rgb", "hsl"};
		for (int i = 0; i < names.length; i++)
			graphics.method_51439(font, class_2561.method_43471("settings.dorlafen.colour." + names[i]), hex.method_46426() - LABEL_W, in.y() + i * ROW + 4, Theme.SOFT, false);
	}

	@Override
	boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
		// Focus is dropped after a picker click, so a field no longer takes typed keys.
		if (box.contains(event.x(), event.y()) && picker.mouseClicked(event.x(), event.y())) {
			widgets.method_25395(null);
			return true;
		}
		return super.mouseClicked(event, doubled);
	}

	@Override
	boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
		// The picker gets drags and releases first. The popup sees them only when the picker
		// declines.
		return picker.mouseDragged(event.x(), event.y()) || super.mouseDragged(event, dx, dy);
	}

	@Override
	boolean mouseReleased(MouseButtonEvent event) {
		return picker.mouseReleased() || super.mouseReleased(event);
	}

	/** Done just closes: every change already wrote through. */
	@Override
	protected void confirm() { close(); }

	@Override
	void close() {
		// The picker is shut down before the popup runs its close handling.
		picker.close();
		super.close();
	}
}
