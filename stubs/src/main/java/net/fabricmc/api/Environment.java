package net.fabricmc.api;

/** Stand-in for the Fabric loader: type annotation @Environment(EnvType.CLIENT) / @Environment(value = EnvType.CLIENT), on classes, records, enums, interfaces (also a local record) */
public @interface Environment {
    EnvType value();
}
