package com.terraformersmc.modmenu.api;

/** Stand-in for Mod Menu's entry point interface (the {@code modmenu} entrypoint of fabric.mod.json). */
public interface ModMenuApi {
    /** The mod's config screen factory; by default a mod has no config screen (the factory gives null). */
    default ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> null;
    }
}
