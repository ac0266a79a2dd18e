/*
 * Samples which ship each player is standing on. On every fifth server tick, at the END phase,
 * ABOARD_NOW is rebuilt from scratch and LAST_ABOARD is updated. LAST_ABOARD keeps the last ship
 * seen even after the player steps off. lastAboard turns that stored id back into a loaded ship,
 * and forget removes a player from both maps.
 */
package com.talvelix.hyperdrive.ship;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;

import org.jetbrains.annotations.Nullable;
import org.valkyrienskies.core.api.ships.LoadedServerShip;
import org.valkyrienskies.core.api.ships.Ship;
import org.valkyrienskies.mod.api.ValkyrienSkies;

public final class RecentShips {

    /**
     * The player's box grows by 1 block on every side, so standing on a deck or jumping just above
     * it still counts.
     */
    private static final double ABOARD_MARGIN = 1.0;

    /**
     * Player UUID to the id of the last ship seen under them; entries are removed only by forget.
     */
    private static final Map<UUID, Long> LAST_ABOARD = new HashMap<>();

    private static final Map<UUID, Long> ABOARD_NOW = new HashMap<>();

    @Nullable
    public static Long aboardNow(ServerPlayer player) {
        return ABOARD_NOW.get(player.m_20148_());
    }

    private static final int INTERVAL = 5;

    private RecentShips() {}

    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        // Runs only when the tick count is a multiple of 5, such as 0, 5 or 10.
        if (event.getServer().m_129921_() % INTERVAL != 0) return;

        // Cleared first, so a player who stepped off loses this entry but keeps their LAST_ABOARD
        // entry.
        ABOARD_NOW.clear();
        for (ServerLevel level : event.getServer().m_129785_()) {
            for (ServerPlayer player : level.m_6907_()) {
                Ship s = shipUnder(level, player);
                if (s == null) continue;
                LAST_ABOARD.put(player.m_20148_(), s.getId());
                ABOARD_NOW.put(player.m_20148_(), s.getId());
            }
        }
    }

    public static void forget(UUID player) {
        LAST_ABOARD.remove(player);
        ABOARD_NOW.remove(player);
    }

    @Nullable
    public static LoadedServerShip lastAboard(ServerLevel level, ServerPlayer player) {
        Long id = LAST_ABOARD.get(player.m_20148_());
        if (id == null) return null;
        // Null if that ship is no longer loaded.
        return ValkyrienSkies.getShipWorld(level.m_7654_()).getLoadedShips().getById(id);
    }

    @Nullable
    private static Ship shipUnder(ServerLevel level, ServerPlayer player) {
        net.minecraft.world.phys.AABB box = player.m_20191_().m_82400_(ABOARD_MARGIN);
        for (Ship s : ValkyrienSkies.getShipWorld(level).getLoadedShips()
            .getIntersecting(ValkyrienSkies.toJOML(box), ValkyrienSkies.api().getDimensionId(level))) return s;
        return null;
    }
}
