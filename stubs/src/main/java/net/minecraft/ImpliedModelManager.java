package net.minecraft;

/** Stand-in for the game's model manager: holds the block-model lookup. */
public class ImpliedModelManager {
    private final class_773 models = new class_773();

    public class_773 method_4743() {
        return models;
    }
}
