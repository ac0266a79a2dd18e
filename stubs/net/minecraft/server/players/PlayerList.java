// Stand-in for Minecraft 1.20.1 net.minecraft.server.players.PlayerList (host): the players logged in to the server.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    @Nullable
    public ServerPlayer m_11259_(UUID uuid) {
        for (ServerPlayer p : players) if (p.m_20148_().equals(uuid)) return p;
        return null;
    }

    /** Stand-in helper: the logged-in players. */
    public List<ServerPlayer> players() {
        return players;
    }

    /** Stand-in helper: a player logs in. */
    public void add(ServerPlayer player) {
        players.add(player);
    }

    /** Stand-in helper: a player logs out. */
    public void remove(ServerPlayer player) {
        players.remove(player);
    }
}
