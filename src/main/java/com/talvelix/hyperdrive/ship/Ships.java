/*
 * Looks up loaded server ships through the Valkyrien Skies API, either by ship ID or as the ship
 * managing a given block position.
 */
package com.talvelix.hyperdrive.ship;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.jetbrains.annotations.Nullable;
import org.valkyrienskies.core.api.ships.LoadedServerShip;
import org.valkyrienskies.core.api.ships.Ship;
import org.valkyrienskies.mod.api.ValkyrienSkies;

/**
 * 船IDから読み込み済みの船を引くだけの小さな入口。
 */
public final class Ships {

    private Ships() {}

    /** 見つからなければnull */
    @Nullable
    public static LoadedServerShip byId(ServerLevel level, long shipId) {
        return ValkyrienSkies.getShipWorld(level.m_7654_())
                .getLoadedShips().getById(shipId);
    }

    /** その座標を管理する船を返す（船上でなければnull） */
    @Nullable
    public static LoadedServerShip managing(ServerLevel level, BlockPos pos) {
        Ship ship = ValkyrienSkies.getShipManagingBlock(level, pos);
        // The managing ship is looked up again by ID so that a result is returned only when that
        // ship is in the loaded set; otherwise null.
        return ship == null ? null : byId(level, ship.getId());
    }
}
