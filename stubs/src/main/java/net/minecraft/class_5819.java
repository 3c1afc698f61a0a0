package net.minecraft;

/** Stand-in for the game's random source; the stand-in's models draw nothing at random, so it only keeps its seed. */
public class class_5819 {
    private final long seed;

    private class_5819(long seed) {
        this.seed = seed;
    }

    public static class_5819 method_43049(long seed) {
        return new class_5819(seed);
    }
}
