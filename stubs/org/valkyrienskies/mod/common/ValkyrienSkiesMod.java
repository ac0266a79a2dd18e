// Stand-in for Valkyrien Skies org.valkyrienskies.mod.common.ValkyrienSkiesMod (host): the core instance, and the seat the launcher's sit action uses.
package org.valkyrienskies.mod.common;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.joml.Vector3d;
import org.valkyrienskies.core.api.ships.LoadedServerShip;
import org.valkyrienskies.core.internal.VsiCore;
import org.valkyrienskies.mod.api.ValkyrienSkies;
import org.valkyrienskies.mod.common.entity.ShipMountingEntity;

public final class ValkyrienSkiesMod {
    private static final VsiCore CORE = new VsiCore();

    private ValkyrienSkiesMod() {}

    public static VsiCore getVsCore() { return CORE; }

    /**
     * Launcher helper (the {@code sit} action): seats the player on a new seat at the centre of the ship block
     * shown at {@code pos}; the seat lives in the shipyard, the player where the seat shows in the world. False without a ship there.
     */
    public static boolean sit(ServerPlayer player, BlockPos pos) {
        ServerLevel level = (ServerLevel) player.m_9236_();
        double x = pos.m_123341_() + 0.5, y = pos.m_123342_() + 0.5, z = pos.m_123343_() + 0.5;
        String dim = ValkyrienSkies.api().getDimensionId(level);
        for (LoadedServerShip ship : ValkyrienSkies.getShipWorld(level.m_7654_()).getLoadedShips()) {
            if (!ship.getChunkClaimDimension().equals(dim) || !ship.getWorldAABB().containsPoint(x, y, z)) continue;
            Vector3d inShip = ship.getTransform().getToModel().transformPosition(new Vector3d(x, y, z));
            ShipMountingEntity seat = new ShipMountingEntity(ShipMountingEntity.TYPE, level);
            seat.m_6034_(inShip.x, inShip.y, inShip.z);
            level.m_7967_(seat);
            if (!player.startRiding(seat)) {
                seat.m_146870_();
                return false;
            }
            player.m_6034_(x, y, z);
            return true;
        }
        return false;
    }
}
