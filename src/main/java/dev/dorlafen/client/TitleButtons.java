package dev.dorlafen.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Layout of the window title bar buttons: default or flipped. */
@Environment(EnvType.CLIENT)
public enum TitleButtons {
    /**
     * Declaration order fixes ordinal() and values() order; reordering changes both.
     */
    DEFAULT,
    FLIPPED;

}
