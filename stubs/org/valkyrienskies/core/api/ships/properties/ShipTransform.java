// Stand-in for Valkyrien Skies org.valkyrienskies.core.api.ships.properties.ShipTransform (host): world position, shipyard position, rotation and scaling of a ship.
package org.valkyrienskies.core.api.ships.properties;

import org.joml.Matrix4d;
import org.joml.Matrix4dc;
import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.valkyrienskies.core.api.bodies.properties.BodyTransform;

public final class ShipTransform implements BodyTransform {
    private final Vector3dc positionInWorld;
    private final Vector3dc positionInShip;
    private final Quaterniondc rotation;
    private final Vector3dc scaling;
    private final Matrix4dc toWorld;
    private final Matrix4dc toModel;

    public ShipTransform(Vector3dc positionInWorld, Vector3dc positionInShip, Quaterniondc rotation, Vector3dc scaling) {
        this.positionInWorld = new Vector3d(positionInWorld);
        this.positionInShip = new Vector3d(positionInShip);
        this.rotation = new Quaterniond(rotation);
        this.scaling = new Vector3d(scaling);
        Matrix4d m = new Matrix4d().translation(positionInWorld).rotate(rotation).scale(scaling)
                .translate(-positionInShip.x(), -positionInShip.y(), -positionInShip.z());
        this.toWorld = m;
        this.toModel = new Matrix4d(m).invert();
    }

    @Override public Vector3dc getPosition() { return positionInWorld; }
    public Vector3dc getPositionInWorld() { return positionInWorld; }
    public Vector3dc getPositionInShip() { return positionInShip; }
    @Override public Quaterniondc getRotation() { return rotation; }
    public Vector3dc getShipToWorldScaling() { return scaling; }
    public Matrix4dc getShipToWorld() { return toWorld; }
    @Override public Matrix4dc getToWorld() { return toWorld; }
    @Override public Matrix4dc getToModel() { return toModel; }

    @Override
    public Builder toBuilder() { return new Builder(this); }

    /** Copies a transform with some of its parts replaced. */
    public static final class Builder {
        private Vector3dc position;
        private Quaterniondc rotation;
        private final ShipTransform base;

        private Builder(ShipTransform base) {
            this.base = base;
            this.position = base.positionInWorld;
            this.rotation = base.rotation;
        }

        public Builder position(Vector3dc position) { this.position = position; return this; }
        public Builder rotation(Quaterniondc rotation) { this.rotation = rotation; return this; }
        public ShipTransform build() { return new ShipTransform(position, base.positionInShip, rotation, base.scaling); }
    }
}
