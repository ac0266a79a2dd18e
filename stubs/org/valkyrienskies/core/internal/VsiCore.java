// Stand-in for Valkyrien Skies org.valkyrienskies.core.internal.VsiCore (host): builds teleport data and teleports ships.
package org.valkyrienskies.core.internal;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaterniondc;
import org.joml.Vector3dc;
import org.valkyrienskies.core.api.ships.ServerShip;

public final class VsiCore {

    public ShipTeleportData newShipTeleportData(Vector3dc newPos, Quaterniondc newRot, Vector3dc newVel, Vector3dc newOmega,
                                                @Nullable String newDimension, @Nullable Double newScale,
                                                @Nullable Vector3dc newPosInShip) {
        return new ShipTeleportData(newPos, newRot, newVel, newOmega, newDimension, newScale, newPosInShip);
    }

    /**
     * This stub's teleport never applies newOmega; Valkyrien Skies also sets the ship's angular
     * velocity.
     */
    public void teleportShip(ServerShipWorld world, ServerShip ship, ShipTeleportData data) {
        world.teleport((ShipObject) ship, data);
    }
}
