package net.fabricmc.fabric.api.networking.v1;

/** Stand-in for Fabric API's packet sender (no packets are sent by the stand-in). */
public interface PacketSender {
}
