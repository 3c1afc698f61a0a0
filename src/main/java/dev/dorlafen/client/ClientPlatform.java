package dev.dorlafen.client;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1058;
import net.minecraft.class_1087;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5819;
import net.minecraft.class_777;

/**
 * What the mod needs from its loader. Each loader implements this with whatever that loader
 * already offers.
 */
@Environment(EnvType.CLIENT)
public interface ClientPlatform {

	/** The config directory. */
	Path configDir();

	/** The game directory, for user files that are not settings. */
	Path gameDir();

	/**
	 * True when the loader reports a mod with this id as present.
	 */
	boolean isModLoaded(String modId);

	/** The baked quads of a model for one face. */
	List<class_777> quads(class_1087 model, class_2680 state, class_2350 side, class_5819 random);

	/** The particle sprite of a model. */
	class_1058 particleIcon(class_1087 model, class_2680 state);

	/** Render a block model as the world draws it, at the origin of the given matrices. */
	void renderBlock(class_2680 state, class_4587 matrices, class_4597 buffers, int light, int overlay);

	/** Run a command as the player would have, without showing it on screen. */
	void sendChatCommand(String command);
}
