package net.minecraft;

import java.util.List;

/** Stand-in for the game's block-state property constants. */
public class class_2741 {
    public static final class_2769<Boolean> field_12508 = new class_2769<>("waterlogged", List.of(false, true));

    private class_2741() {
    }
}
