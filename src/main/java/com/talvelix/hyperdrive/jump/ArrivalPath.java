package com.talvelix.hyperdrive.jump;

import com.talvelix.hyperdrive.ship.ShipRotations;

import org.joml.Matrix3d;
import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.joml.primitives.AABBd;
import org.joml.primitives.AABBdc;

/**
 * The straight stretch an arriving body travels along, ending at its destination.
 */
final class ArrivalPath {

    private final Vector3d destination;
    private final Vector3d direction;
    private final Quaterniond rotation;
    /** The envelope the body was fitted inside. */
    private final AABBd box;
    private final double distance;

    ArrivalPath(Vector3dc destination, Vector3dc direction, Quaterniondc rotation, AABBdc box, double distance) {
        // Every vector is copied in here and copied again by the accessors, so callers cannot
        // change the path after construction.
        this.destination = new Vector3d(destination);
        this.direction = new Vector3d(direction).normalize();
        this.rotation = ShipRotations.normalized(rotation);
        this.box = new AABBd(box);
        this.distance = distance;
    }

    Vector3d direction() { return new Vector3d(direction); }
    Quaterniond rotation() { return new Quaterniond(rotation); }

    AABBd box() { return new AABBd(box); }

    /** The start of the path. */
    Vector3d exit() { return position(0); }

    /**
     * Where the body sits after {@code travelled} blocks along the path, clamped to the path's length.
     */
    Vector3d position(double travelled) {
        // Example: with distance 100, travelled 30 sits 70 blocks before the destination, and
        // anything past 100 stays at the destination.
        travelled = Math.max(0, Math.min(distance, travelled));
        return new Vector3d(destination).fma(travelled - distance, direction);
    }

    /**
     * The arrival rotation. Without a guide the current rotation is levelled; with one, the body is
     * turned so that its bow ({@code departing}, in world space under {@code current}) points along
     * {@code guide}.
     */
    static Quaterniond rotation(Quaterniondc current, Vector3dc departing, Vector3dc guide) {
        Quaterniond before = ShipRotations.normalized(current);
        if (guide == null) return ShipRotations.levelled(before);
        // The bow is taken into the body's own frame so that world·localᵀ maps it exactly onto the
        // guide.
        Vector3d localBow = before.conjugate(new Quaterniond()).transform(new Vector3d(departing)).normalize();
        Matrix3d local = basis(localBow);
        Matrix3d world = basis(new Vector3d(guide).normalize());
        return ShipRotations.normalized(new Quaterniond().setFromNormalized(world.mul(local.transpose())));
    }

    /** An orthonormal frame whose z column is {@code forward}. */
    private static Matrix3d basis(Vector3d forward) {
        // Near-vertical forward vectors would make the cross product with world up vanish, so z is
        // used as the up hint instead.
        Vector3d up = Math.abs(forward.y) < 0.99 ? new Vector3d(0, 1, 0) : new Vector3d(0, 0, 1);
        Vector3d right = up.cross(forward, new Vector3d()).normalize();
        // Up is recomputed so that the three columns are exactly orthogonal.
        up = forward.cross(right, new Vector3d()).normalize();
        return new Matrix3d().setColumn(0, right).setColumn(1, up).setColumn(2, forward);
    }

    // ---- Geometry --------------------------------------------------------------------------------

    /** The axis-aligned extent of a model box after scaling about {@code pivot} and rotating. */
    static AABBd bounds(AABBdc model, Vector3dc pivot, Vector3dc scale, Quaterniondc rotation) {
        AABBd result = new AABBd();
        // The bits of corner pick min or max on each axis, which covers all eight corners.
        for (int corner = 0; corner < 8; corner++) {
            Vector3d point = new Vector3d((corner & 1) == 0 ? model.minX() : model.maxX(),
                                          (corner & 2) == 0 ? model.minY() : model.maxY(),
                                          (corner & 4) == 0 ? model.minZ() : model.maxZ());
            // Scaling happens about the pivot before rotation. The result stays relative to the
            // pivot and is not moved back.
            rotation.transform(point.sub(pivot).mul(scale));
            result.union(point);
        }
        return result;
    }
}
