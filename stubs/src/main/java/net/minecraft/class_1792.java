package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for the game's item, as the pack's data files define it. */
public class class_1792 {
    /** Each block's item. */
    public static final Map<class_2248, class_1792> field_8003 = new ConcurrentHashMap<>();

    private final String key;
    private final int maxCount;
    private final String feature;
    /** The item's own texture id (null: none; block items show their block). */
    public final class_2960 texture;
    /** The creative tab listing the item, or null. */
    public class_1761 tab;

    /** An item with this translation key, stack size, feature flag (null: always enabled) and texture. */
    public class_1792(String key, int maxCount, String feature, class_2960 texture) {
        this.key = key;
        this.maxCount = maxCount;
        this.feature = feature;
        this.texture = texture;
    }

    /** Stand-in only: the display name. */
    public class_2561 name() {
        return class_2561.method_43471(key);
    }

    /** Stand-in only: the largest stack. */
    public int maxCount() {
        return maxCount;
    }

    /** Stand-in only: whether the item is enabled by these feature flags. */
    public boolean enabled(ImpliedFeatureSet features) {
        return feature == null || features.contains(feature);
    }

    /** The context a tooltip is built in (handed to tooltip callbacks; nothing reads it). */
    public interface class_9635 { }
}
