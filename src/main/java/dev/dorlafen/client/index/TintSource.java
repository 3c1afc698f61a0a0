package dev.dorlafen.client.index;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1920;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_324;

/**
 * The colour a block state is tinted with at a position, as asked of a {@link TintContext}.
 */
@FunctionalInterface
@Environment(EnvType.CLIENT)
public interface TintSource {
	/**
	 * Like the colour provider's call without the tint index, which of() binds in advance.
	 */
	int colorInWorld(class_2680 state, class_1920 level, class_2338 pos);

	/** The tint a {@link net.minecraft.class_324} gives for one tint index. */
	static TintSource of(class_324 colours, int tintIndex) {
		// The tint index is captured here, so every call asks for that same index.
		return (state, level, pos) -> colours.method_1697(state, level, pos, tintIndex);
	}
}
