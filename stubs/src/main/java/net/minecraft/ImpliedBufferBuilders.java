package net.minecraft;

/** Stand-in for the game's buffer builders (result of class_310.method_22940()). */
public class ImpliedBufferBuilders {
    private final class_4597.class_4598 entities = new class_4597.class_4598();

    public ImpliedBufferBuilders() { }

    /** The entity vertex consumers. */
    public class_4597.class_4598 method_23000() {
        return entities;
    }
}
