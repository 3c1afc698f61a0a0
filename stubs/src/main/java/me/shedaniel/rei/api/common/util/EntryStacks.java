/*
 * Wraps the item stack in a record holding only the value.
 */
package me.shedaniel.rei.api.common.util;

import net.minecraft.class_1799;

/** Stand-in for REI's entry-stack factory. */
public final class EntryStacks {
    private EntryStacks() {
    }

    public static ImpliedEntryStack<class_1799> of(class_1799 stack) {
        return new ImpliedEntryStack<>(stack);
    }
}
