package dev.dorlafen.client.ui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * An immutable screen rectangle. {@link #contains} is half-open: the right and bottom edges lie outside.
 */
@Environment(EnvType.CLIENT)
public record Bounds(int x, int y, int w, int h) {

    public int right() {
        return x + w;
    }

    public int bottom() {
        return y + h;
    }

    public boolean contains(double px, double py) {
        return px >= x && px < right() && py >= y && py < bottom();
    }
}
