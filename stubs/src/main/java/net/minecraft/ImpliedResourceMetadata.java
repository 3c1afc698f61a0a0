package net.minecraft;

import com.google.gson.JsonObject;

import java.util.Optional;

/** Stand-in for the game's resource metadata: the sections of a {@code .mcmeta} file, read by key. */
public class ImpliedResourceMetadata {
    private final JsonObject json;

    ImpliedResourceMetadata(JsonObject json) {
        this.json = json;
    }

    public <T> Optional<T> method_43041(ImpliedMetadataKey<T> key) {
        return json.has(key.name) ? Optional.of(key.reader.apply(json.getAsJsonObject(key.name))) : Optional.empty();
    }
}
