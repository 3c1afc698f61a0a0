package net.fabricmc.api;

/** Stand-in for the Fabric loader's client entrypoint type ({@code client} in fabric.mod.json). */
public interface ClientModInitializer {
    void onInitializeClient();
}
