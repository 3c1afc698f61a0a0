package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for the game's block-model lookup: one model per state, built on first use. */
public class class_773 {
    private final Map<class_2680, class_1087> models = new ConcurrentHashMap<>();

    public class_1087 method_3335(class_2680 state) {
        return models.computeIfAbsent(state, class_1087::new);
    }
}
