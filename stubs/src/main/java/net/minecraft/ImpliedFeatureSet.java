package net.minecraft;

import java.util.Set;

/** Stand-in for the game's set of enabled feature flags (ids such as "minecraft:vanilla"). */
public record ImpliedFeatureSet(Set<String> flags) {
    public boolean contains(String flag) {
        return flags.contains(flag);
    }
}
