package net.minecraft;

import java.util.Set;

/** Stand-in for the game's feature-flag manager: every flag the pack's items name counts as enabled. */
public class ImpliedFeatureManager {
    /** Set by standin.Pack. */
    public ImpliedFeatureSet enabled = new ImpliedFeatureSet(Set.of());

    public ImpliedFeatureSet method_45383() {
        return enabled;
    }
}
