/*
 * Decides whether a block counts as creative only, either by its type or by membership in one
 * fixed set; it holds no state beyond that set and is visible only inside its package.
 */
package dev.dorlafen.client.index;

import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2384;

/**
 * Blocks counted as creative only: dragon eggs and a fixed list.
 */
@Environment(EnvType.CLIENT)
final class CreativeOnly {

    private CreativeOnly() {}

    /**
     * Set.of builds an immutable set and throws at class initialisation if any block appears
     * twice, so a duplicate added here stops the class from loading.
     */
    private static final Set<class_2248> BLOCKS = Set.of(
        class_2246.field_9987,
        class_2246.field_38420,
        class_2246.field_10398,
        class_2246.field_10027,
        class_2246.field_10613,
        class_2246.field_10316,
        class_2246.field_10260,
        class_2246.field_47336,
        class_2246.field_48851,
        class_2246.field_10298,
        class_2246.field_10525,
        class_2246.field_10395,
        class_2246.field_10263,
        class_2246.field_16540,
        class_2246.field_10465,
        class_2246.field_10369,
        class_2246.field_10499,
        class_2246.field_31037,
        class_2246.field_27160,
        class_2246.field_10021,
        class_2246.field_10110,
        class_2246.field_10422,
        class_2246.field_10008,
        class_2246.field_10379,
        class_2246.field_10362,
        class_2246.field_10194,
        class_2246.field_42728,
        class_2246.field_43227
    );

    static boolean is(class_2248 block) {
        // The instanceof test also matches subclasses of class_2384, so those need no place in the
        // set.
        return block instanceof class_2384 || BLOCKS.contains(block);
    }
}
