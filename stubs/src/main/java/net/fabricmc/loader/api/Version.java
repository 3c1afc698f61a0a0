package net.fabricmc.loader.api;

/** Stand-in for the Fabric loader's mod version. */
public interface Version {
    String getFriendlyString();
}
