/*
 * Checks whether a player is within 8 blocks of a block's centre, where the block may belong to a
 * ship. Missing context passes. For a ship block, the dimensions are compared by their Valkyrien
 * Skies dimension id and the position is moved from shipyard space into world space before
 * measuring.
 */
package com.talvelix.hyperdrive.ship;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;
import org.valkyrienskies.core.api.ships.LoadedServerShip;
import org.valkyrienskies.mod.api.ValkyrienSkies;

public final class Reach {

    /**
     * 8 squared is 64; comparing squared distances avoids a square root.
     */
    public static final double REACH_SQR = 8.0 * 8.0;

    private Reach() {}

    public static boolean holds(Player player, @Nullable ServerLevel level,
                                @Nullable LoadedServerShip ship, @Nullable BlockPos pos) {
        // A missing level or position, or a player not in a server level, counts as in reach.
        if (level == null || pos == null) return true;
        if (!(player.m_9236_() instanceof ServerLevel playerLevel)) return true;

        Vector3d world = new Vector3d(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5);
        if (ship == null) {
            // Without a ship, the block and the player must be in the same level object.
            if (playerLevel != level) return false;
            return player.m_20275_(world.x, world.y, world.z) <= REACH_SQR;
        }

        // The ship's chunk-claim dimension must match the player's dimension, or the check fails.
        if (!ValkyrienSkies.api().getDimensionId(playerLevel).equals(ship.getChunkClaimDimension())) return false;

        // Ship blocks live in shipyard space; measure against their position in the world
        world = ship.getShipToWorld().transformPosition(world);
        return player.m_20275_(world.x, world.y, world.z) <= REACH_SQR;
    }
}
