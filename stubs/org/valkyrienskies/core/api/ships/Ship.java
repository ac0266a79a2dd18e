// Stand-in for Valkyrien Skies org.valkyrienskies.core.api.ships.Ship (host): a body of blocks kept in a level's shipyard, placed in the world by its transform.
package org.valkyrienskies.core.api.ships;

import org.joml.Matrix4dc;
import org.joml.Vector3dc;
import org.joml.primitives.AABBdc;
import org.joml.primitives.AABBic;
import org.valkyrienskies.core.api.ships.properties.ShipTransform;

public interface Ship {
    long getId();

    /** Dimension id the ship's shipyard chunks belong to, e.g. {@code minecraft:dimension:minecraft:overworld}. */
    String getChunkClaimDimension();

    ShipTransform getTransform();

    /** Shipyard block box, inclusive block coordinates. */
    AABBic getShipAABB();

    AABBdc getWorldAABB();

    Vector3dc getVelocity();

    default Matrix4dc getShipToWorld() { return getTransform().getShipToWorld(); }
}
