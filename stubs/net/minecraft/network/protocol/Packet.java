// Stand-in for Minecraft 1.20.1 net.minecraft.network.protocol.Packet (host): a packet for listeners of type T.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
