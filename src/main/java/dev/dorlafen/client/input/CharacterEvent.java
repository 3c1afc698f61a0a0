package dev.dorlafen.client.input;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * A typed character, detached from the engine's event.
 */
@Environment(EnvType.CLIENT)
public record CharacterEvent(int codepoint, int modifiers) {
}
