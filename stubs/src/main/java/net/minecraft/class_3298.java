package net.minecraft;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

/** Stand-in for the game's resource: a file of the pack, with its metadata from a {@code .mcmeta} file beside it. */
public class class_3298 {
    private final Path file;

    class_3298(Path file) {
        this.file = file;
    }

    public InputStream method_14482() throws IOException {
        return Files.newInputStream(file);
    }

    /** The sections of {@code <file>.mcmeta}; none when there is no such file. */
    public ImpliedResourceMetadata method_14481() throws IOException {
        Path meta = file.resolveSibling(file.getFileName() + ".mcmeta");
        return new ImpliedResourceMetadata(Files.isRegularFile(meta)
                ? JsonParser.parseString(Files.readString(meta)).getAsJsonObject() : new JsonObject());
    }
}
