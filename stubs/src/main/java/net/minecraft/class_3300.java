package net.minecraft;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

/** Stand-in for the game's resource manager: files of one pack folder, {@code ns:path} at {@code assets/ns/path}. */
public class class_3300 {
    private final Path root;

    public class_3300(Path root) {
        this.root = root.toAbsolutePath().normalize();
    }

    public Optional<class_3298> method_14486(class_2960 id) {
        Path file = root.resolve("assets").resolve(id.method_12836()).resolve(id.method_12832()).normalize();
        return file.startsWith(root) && Files.isRegularFile(file) ? Optional.of(new class_3298(file)) : Optional.empty();
    }
}
