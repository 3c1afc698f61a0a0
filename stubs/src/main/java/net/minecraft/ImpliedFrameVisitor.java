package net.minecraft;

/** Stand-in for the game's animation frame visitor: (frame index, frame time). */
public interface ImpliedFrameVisitor {
    void accept(int index, int time);
}
