package net.minecraft;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import standin.Pack;

/** Stand-in for the game's texture manager (result of class_310.method_1531()): dynamic textures by id, else pack textures. */
public class ImpliedTextureManager {
    private final Map<class_2960, class_1043> dynamic = new HashMap<>();

    public ImpliedTextureManager() { }

    /** Registers a dynamic texture under the id. */
    public void method_4616(class_2960 id, class_1043 texture) {
        dynamic.put(id, texture);
    }

    /** Drops the texture with the id. */
    public void method_4615(class_2960 id) {
        dynamic.remove(id);
    }

    /** What a draw of the id shows: the dynamic texture's upload, else the pack texture; null when neither. */
    BufferedImage image(class_2960 id) {
        class_1043 t = dynamic.get(id);
        return t != null ? t.uploaded() : Pack.texture(id);
    }
}
