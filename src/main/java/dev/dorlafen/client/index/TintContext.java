package dev.dorlafen.client.index;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1959;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_5321;

/**
 * Where tints are worked out: which biome a block's foliage is coloured for, for instance, because
 * the same oak leaves are different shades in different ones.
 */
@Environment(EnvType.CLIENT)
public interface TintContext {
	/** The colour that means no tint. */
	int NO_TINT = -1;

	/** The tints where the player is. */
	TintContext HERE = Tints.HERE;

	/**
	 * Tints as at a fixed block position, not where the player is.
	 */
	static TintContext at(class_2338 pos) {
		return Tints.at(pos);
	}

	static TintContext none() {
		return Tints.NONE;
	}

	/**
	 * Tints for one named biome, wherever the player is.
	 */
	static TintContext biome(class_5321<class_1959> key) {
		return Tints.biome(key);
	}

	/**
	 * The tint a source gives for a state in this context; NO_TINT is the value that means
	 * untinted.
	 */
	int colour(TintSource source, class_2680 state);
}
