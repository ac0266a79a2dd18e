// Stand-in for Valkyrien Skies org.valkyrienskies.core.api.ships.ServerShipTransformProvider (host): asked each physics tick for the ship's next pose.
package org.valkyrienskies.core.api.ships;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3dc;
import org.valkyrienskies.core.api.bodies.properties.BodyTransform;
import org.valkyrienskies.core.api.ships.properties.ShipTransform;

public interface ServerShipTransformProvider {
    /** Null leaves the ship where it is. */
    @Nullable
    NextTransformAndVelocityData provideNextTransformAndVelocity(ShipTransform prev, ShipTransform curr);

    record NextTransformAndVelocityData(BodyTransform nextTransform, Vector3dc nextVelocity, Vector3dc nextOmega) {
    }
}
