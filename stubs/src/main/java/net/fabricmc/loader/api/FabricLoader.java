/*
 * Serves loader queries from Host; unlike Fabric's loader, the mod list holds only the Host.mods
 * entries, each exposing an id and version string.
 */
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Map;

import net.fabricmc.loader.api.metadata.ModMetadata;
import standin.Host;

/** Stand-in for the Fabric loader: its folders and the mod list the launcher chose at start ({@link Host#mods}). */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private FabricLoader() { }

    public static FabricLoader getInstance() { return INSTANCE; }

    public Path getConfigDir() { return Host.configDir; }

    public Path getGameDir() { return Host.gameDir; }

    public boolean isModLoaded(String id) { return Host.mods.containsKey(id); }

    public Collection<ModContainer> getAllMods() {
        return Host.mods.entrySet().stream().map(FabricLoader::container).toList();
    }

    private static ModContainer container(Map.Entry<String, String> mod) {
        ModMetadata meta = new ModMetadata() {
            public String getId() { return mod.getKey(); }
            public Version getVersion() { return mod::getValue; }
        };
        return () -> meta;
    }
}
