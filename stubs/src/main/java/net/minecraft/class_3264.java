package net.minecraft;

/** Stand-in for the game's resource type: client resources (assets) or server data. */
public enum class_3264 {
    field_14188, field_14190
}
