package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game's animation metadata ({@code "animation"} section of a {@code .mcmeta}): frame time
 * (default 1), optional frame width/height, and an optional frame list (indices, or {index, time}).
 */
public class class_1079 {
    public static final ImpliedMetadataKey<class_1079> field_5337 = new ImpliedMetadataKey<>("animation", class_1079::new);

    private final int frameTime, width, height;
    /** Explicit frames as {index, time}. */
    private final List<int[]> frames = new ArrayList<>();

    private class_1079(JsonObject json) {
        frameTime = json.has("frametime") ? json.get("frametime").getAsInt() : 1;
        width = json.has("width") ? json.get("width").getAsInt() : -1;
        height = json.has("height") ? json.get("height").getAsInt() : -1;
        if (json.has("frames")) {
            for (JsonElement f : json.getAsJsonArray("frames")) {
                frames.add(f.isJsonObject()
                        ? new int[]{f.getAsJsonObject().get("index").getAsInt(),
                                f.getAsJsonObject().has("time") ? f.getAsJsonObject().get("time").getAsInt() : frameTime}
                        : new int[]{f.getAsInt(), frameTime});
            }
        }
    }

    /** The frame size in an image w×h: the given width/height, else square frames as wide as the image's shorter side. */
    public class_7771 method_24143(int width, int height) {
        int side = Math.min(width, height);
        return new class_7771(this.width > 0 ? this.width : side, this.height > 0 ? this.height : side);
    }

    public int method_4684() {
        return frameTime;
    }

    /** Visits the explicit frames (none when the file lists none). */
    public void method_33460(ImpliedFrameVisitor visitor) {
        for (int[] f : frames) visitor.accept(f[0], f[1]);
    }
}
