package net.minecraft;

import java.util.Collection;
import java.util.List;

/** Stand-in for the game's resource-pack manager: the names of the enabled packs. */
public class ImpliedPackManager {
    private final List<String> enabled;

    public ImpliedPackManager(List<String> enabled) {
        this.enabled = List.copyOf(enabled);
    }

    public Collection<String> method_29210() {
        return enabled;
    }
}
