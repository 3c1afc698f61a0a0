package me.shedaniel.rei.api.common.util;

/** Stand-in for REI's entry stack: wraps one ingredient value (an item stack here). */
public record ImpliedEntryStack<T>(T value) {
}
