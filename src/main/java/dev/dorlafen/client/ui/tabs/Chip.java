/*
 * Draws a flat toggle chip, 16 high and 8 wider than its label text. Pressing just runs the given
 * action; whether it looks lit is read from the supplier at every draw, so the caller's state
 * drives the look.
 */
package dev.dorlafen.client.ui.tabs;

import dev.dorlafen.client.ui.Theme;
import dev.dorlafen.client.ui.Widgets;

import java.util.function.BooleanSupplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4264;
import net.minecraft.class_6382;

/** A flat on/off button sized to its label. */
@Environment(EnvType.CLIENT)
final class Chip extends class_4264 {
	/**
	 * Read on each draw, so the chip follows outside changes without being told.
	 */
	private final BooleanSupplier on;
	private final Runnable press;

	Chip(int x, int y, class_2561 label, BooleanSupplier on, Runnable press) {
		super(x, y, width(label), 16, label);
		this.on = on;
		this.press = press;
	}

	/**
	 * Static so the constructor can size the chip before super runs; a 40-pixel label gives a
	 * 48-pixel chip.
	 */
	static int width(class_2561 label) { return Widgets.tw(label) + 8; }

	@Override public void method_25306() { press.run(); }

	@Override
	protected void method_48579(class_332 g, int mouseX, int mouseY, float delta) {
		boolean lit = on.getAsBoolean();
		int x = method_46426(), y = method_46427();
		// Inactive, lit and plain chips each get their own fill, lighter when hovered.
		int fill = !field_22763 ? Theme.CHIP_OFF
		         : lit ? (method_49606() ? Theme.LIT_HOVER : Theme.LIT)
		         : (method_49606() ? Theme.CONTROL : Theme.CHIP);
		g.method_25294(x, y, x + field_22758, y + field_22759, fill);
		// A disabled chip keeps the plain border even when its supplier reports on.
		g.method_49601(x, y, field_22758, field_22759, lit && field_22763 ? Theme.HIGHLIGHT : Theme.BORDER);
		// Label centred in the chip.
		Widgets.centred(g, method_25369(), x + field_22758 / 2, y + (field_22759 - 8) / 2,
				!field_22763 ? Theme.CHIP_GREYED : lit ? Theme.ON_LIT : Theme.SOFT);
	}

	@Override
	protected void method_47399(class_6382 builder) {
		method_37021(builder);
	}
}
