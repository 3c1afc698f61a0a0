package net.minecraft;

/** Stand-in for the game's reload listener: run with the resource manager on each resource reload. */
public interface class_4013 {
    void method_14491(class_3300 manager);
}
