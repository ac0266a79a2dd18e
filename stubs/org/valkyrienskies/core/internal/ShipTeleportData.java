// Stand-in for Valkyrien Skies org.valkyrienskies.core.internal.ShipTeleportData (host): where a teleport puts a ship; null parts keep the ship's own.
package org.valkyrienskies.core.internal;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.valkyrienskies.core.api.ships.properties.ShipTransform;

public record ShipTeleportData(Vector3dc newPos, Quaterniondc newRot, Vector3dc newVel, Vector3dc newOmega,
                               @Nullable String newDimension, @Nullable Double newScale,
                               @Nullable Vector3dc newPosInShip) {

    public ShipTransform createNewShipTransform(ShipTransform current) {
        return new ShipTransform(newPos, newPosInShip != null ? newPosInShip : current.getPositionInShip(), newRot,
                newScale != null ? new Vector3d(newScale) : current.getShipToWorldScaling());
    }
}
