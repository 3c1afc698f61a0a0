package net.minecraft;

import java.util.List;

/** Stand-in for the game's voxel shape: the boxes a state fills. */
public class ImpliedShape {
    private final List<float[]> boxes;

    ImpliedShape(List<float[]> boxes) {
        this.boxes = boxes;
    }

    /** Whether it fills nothing. */
    public boolean method_1110() {
        return boxes.isEmpty();
    }
}
