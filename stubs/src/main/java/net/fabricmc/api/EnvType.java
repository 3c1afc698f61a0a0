package net.fabricmc.api;

/** Stand-in for the Fabric loader: side marker; only CLIENT is used */
public enum EnvType {
    CLIENT;
}
