/*
 * Keeps only a colour as its style, where the game's mutable text carries a full style with
 * formatting and click and hover events.
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the game's mutable text component. */
public interface class_5250 extends class_2561 {
    /** Appends a sibling; returns this. */
    class_5250 method_10852(class_2561 sibling);

    /** Appends a literal string; returns this. */
    class_5250 method_27693(String literal);

    /** Sets the colour (0xRRGGBB); returns this. */
    class_5250 method_54663(int rgb);

    /** The stand-in's text: a content, an optional colour (null = inherited) and siblings. */
    final class Impl implements class_5250 {
        final ImpliedTextContent content;
        Integer rgb;
        final List<class_2561> siblings = new ArrayList<>();

        Impl(ImpliedTextContent content) {
            this.content = content;
        }

        @Override
        public class_5250 method_27661() {
            Impl copy = new Impl(content);
            copy.rgb = rgb;
            copy.siblings.addAll(siblings);
            return copy;
        }

        @Override
        public String getString() {
            StringBuilder out = new StringBuilder(content.resolve());
            for (class_2561 s : siblings) out.append(s.getString());
            return out.toString();
        }

        @Override
        public List<class_2561> method_10855() {
            return siblings;
        }

        @Override
        public ImpliedTextContent method_10851() {
            return content;
        }

        @Override
        public class_5250 method_10852(class_2561 sibling) {
            siblings.add(sibling);
            return this;
        }

        @Override
        public class_5250 method_27693(String literal) {
            return method_10852(class_2561.method_43470(literal));
        }

        @Override
        public class_5250 method_54663(int rgb) {
            this.rgb = rgb & 0xFFFFFF;
            return this;
        }

        /**
         * Gives the plain string, where the game's text prints its content, style and siblings.
         */
        @Override
        public String toString() {
            return getString();
        }
    }
}
