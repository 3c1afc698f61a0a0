package net.minecraft;

/** Stand-in for the game's block hit result: the block position and the side the ray entered through. */
public class class_3965 extends class_239 {
    private final class_2338 pos;
    private final class_2350 side;

    public class_3965(class_239.class_240 kind, class_2350 side, class_2338 pos) {
        super(kind);
        this.pos = pos.method_10062();
        this.side = side;
    }

    public class_2338 method_17777() {
        return pos;
    }

    public class_2350 method_17780() {
        return side;
    }

    @Override
    public String toString() {
        return method_17783() + " " + pos + " " + side;
    }
}
