package net.minecraft;

/**
 * Stand-in for the game's text content (result of {@code class_2561.method_10851()}): a literal string or a
 * translatable key ({@link class_2588}).
 */
public interface ImpliedTextContent {
    /** This content's own string, translated and formatted where it is translatable. */
    String resolve();

    /** A literal string. */
    record Literal(String text) implements ImpliedTextContent {
        @Override
        public String resolve() {
            return text;
        }
    }
}
