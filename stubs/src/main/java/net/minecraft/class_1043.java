package net.minecraft;

import java.awt.image.BufferedImage;

/** Stand-in for the game's dynamic texture: a {@link class_1011} whose uploaded copy is what draws show. */
public class class_1043 {
    private final class_1011 image;
    private BufferedImage uploaded;

    public class_1043(int width, int height, boolean b) {
        this(new class_1011(width, height, b));
    }

    public class_1043(class_1011 image) {
        this.image = image;
        method_4524();
    }

    /** The backing image. */
    public class_1011 method_4525() {
        return image;
    }

    /** Upload: later draws show the image as it is now. */
    public void method_4524() {
        uploaded = image.toImage();
    }

    BufferedImage uploaded() {
        return uploaded;
    }
}
