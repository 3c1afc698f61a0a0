package dev.dorlafen.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** When a control's "what does this do" note appears: only with Shift, always, or never. */
@Environment(EnvType.CLIENT)
public enum TooltipMode {
    /**
     * Declaration order fixes ordinal() and values() order; reordering changes both.
     */
    SHIFT,
    ALWAYS,
    NEVER;

}
