package net.minecraft;

import java.util.List;

/** Stand-in for the game's chat text component: literal or translatable content, a colour, appended siblings. */
public interface class_2561 {
    /** Translatable text. */
    static class_5250 method_43471(String key) {
        return new class_5250.Impl(new class_2588(key, new Object[0]));
    }

    /** Translatable text with {@code %s} arguments (texts among them render as their string). */
    static class_5250 method_43469(String key, Object... args) {
        return new class_5250.Impl(new class_2588(key, args.clone()));
    }

    /** Literal text. */
    static class_5250 method_43470(String literal) {
        return new class_5250.Impl(new ImpliedTextContent.Literal(literal));
    }

    /** Empty text. */
    static class_5250 method_43473() {
        return method_43470("");
    }

    /** A mutable copy. */
    class_5250 method_27661();

    /** The resolved plain string, siblings included. */
    String getString();

    /** The appended siblings. */
    List<class_2561> method_10855();

    /** The text's own content. */
    ImpliedTextContent method_10851();
}
