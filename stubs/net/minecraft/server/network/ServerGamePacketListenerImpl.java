// Stand-in for Minecraft 1.20.1 net.minecraft.server.network.ServerGamePacketListenerImpl (host): the player's connection; teleports the player.
package net.minecraft.server.network;

import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) { this.player = player; }

    /** Moves the player and turns it, as the teleport packet the client then confirms does. */
    public void m_9774_(double x, double y, double z, float yRot, float xRot) {
        player.m_7678_(x, y, z, yRot, xRot);
    }
}
