package net.minecraft;

import com.google.gson.JsonObject;

import java.util.function.Function;

/** Stand-in for the game's metadata section key: the section's name and how to read it. */
public class ImpliedMetadataKey<T> {
    final String name;
    final Function<JsonObject, T> reader;

    ImpliedMetadataKey(String name, Function<JsonObject, T> reader) {
        this.name = name;
        this.reader = reader;
    }
}
