/*
 * Moves a ship kinematically during a jump instead of letting physics simulate it. Other code
 * stores a target position, rotation and velocity with setTarget. On each callback,
 * provideNextTransformAndVelocity returns that target as the ship's next transform. When no target
 * is set or the attachment reports the IDLE phase, it returns null and normal physics applies. The
 * shared fields are volatile so that writes by setTarget and clearTarget are visible to the thread
 * that runs the callback.
 */
package com.talvelix.hyperdrive.ship;

import com.talvelix.hyperdrive.jump.JumpPhase;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.valkyrienskies.core.api.bodies.properties.BodyTransform;
import org.valkyrienskies.core.api.ships.ServerShipTransformProvider;
import org.valkyrienskies.core.api.ships.properties.ShipTransform;

public class HyperdriveTransformProvider implements ServerShipTransformProvider {

    /**
     * One physics tick in seconds: 0.05 s, which is 20 ticks per second.
     */
    public static final double PHYS_TICK_SECONDS = 0.05;

    private static final double MAX_KINEMATIC_SPEED = 120.0;

    private final HyperdriveAttachment attachment;
    private volatile Vector3dc target;
    private volatile int callCount;

    public HyperdriveTransformProvider(HyperdriveAttachment attachment) {
        this.attachment = attachment;
    }

    /**
     * Uses a zero velocity, so the ship is placed at the target but reports no motion.
     */
    public void setTarget(Vector3dc target, Quaterniondc rot) { setTarget(target, rot, ZERO); }

    /**
     * Copies position and velocity into new vectors, so later changes to the caller's mutable
     * vectors cannot move the goal; the rotation is normalized before it is stored.
     */
    public void setTarget(Vector3dc target, Quaterniondc rot, Vector3dc intendedVel) {
        Quaterniondc n = ShipRotations.normalized(rot);
        this.target = new Vector3d(target);
        this.lockedRotation = n;
        this.intended = new Vector3d(intendedVel);
    }

    private static final Vector3dc ZERO = new Vector3d();

    /**
     * A null target makes the next callback return null and hand the ship back to physics;
     * intended goes back to the shared zero vector rather than to null.
     */
    public void clearTarget() {
        this.target = null;
        this.lockedRotation = null;
        this.intended = ZERO;
    }

    private volatile Vector3dc intended = ZERO;

    private static final boolean TRACE = false;

    @Nullable
    @Override
    public NextTransformAndVelocityData provideNextTransformAndVelocity(
        ShipTransform prev, ShipTransform curr) {
        // Counts every callback, including those that return null; getCallCount reads it.
        callCount++;
        // Reads the volatile field once, so the null check and the goal position use the same
        // vector.
        Vector3dc tgt = target;
        // Without a target or outside a jump, the physics engine moves the ship as usual
        if (tgt == null || attachment.getPhase() == JumpPhase.IDLE) {
            trace(curr, null);
            return null;
        }
        trace(curr, tgt);
        // A locked rotation wins; otherwise the ship keeps its current rotation, normalized.
        Quaterniondc r = lockedRotation;
        BodyTransform goal = curr.toBuilder()
            .position(tgt)
            .rotation(r != null ? r : ShipRotations.normalized(curr.getRotation()))
            .build();
        Vector3dc v = intended;
        // All other transform properties are taken from curr through toBuilder; the linear
        // velocity is the intended one and the angular velocity is zero.
        return new NextTransformAndVelocityData(goal, v, new Vector3d());
    }

    private volatile Quaterniondc lockedRotation;
    private volatile Vector3d lastGoal;
    private volatile Vector3d lastAt;

    private void trace(ShipTransform curr, @Nullable Vector3dc tgt) {
    }

    private static Vector3d forward(Vector3dc from, Vector3dc to) {
        Vector3d d = new Vector3d(to).sub(from);
        return d.lengthSquared() < 1e-9 ? new Vector3d(1, 0, 0) : d.normalize();
    }

    public int getCallCount() { return callCount; }
}
