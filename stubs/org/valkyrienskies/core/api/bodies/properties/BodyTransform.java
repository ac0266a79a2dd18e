// Stand-in for Valkyrien Skies org.valkyrienskies.core.api.bodies.properties.BodyTransform (host): a body's pose in the world.
package org.valkyrienskies.core.api.bodies.properties;

import org.joml.Matrix4dc;
import org.joml.Quaterniondc;
import org.joml.Vector3dc;
import org.valkyrienskies.core.api.ships.properties.ShipTransform;

public interface BodyTransform {
    Vector3dc getPosition();

    Quaterniondc getRotation();

    /** Model (shipyard) to world. */
    Matrix4dc getToWorld();

    /** World to model (shipyard). */
    Matrix4dc getToModel();

    ShipTransform.Builder toBuilder();
}
