package net.minecraft;

/** Stand-in for the game's tooltip type (basic or advanced, F3+H). */
public enum class_1836 {
    field_41070, field_41071
}
