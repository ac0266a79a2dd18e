/*
 * Works out which way a ship faces. bow reads the facing cached in the ship's attachment and calls
 * Thrusters.bow only when none is known, storing or clearing the result. forward turns that block
 * direction into a world-space unit vector using the ship's rotation, and flatten projects a
 * heading onto the horizontal plane.
 */
package com.talvelix.hyperdrive.ship;

import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.valkyrienskies.core.api.ships.LoadedServerShip;

public final class ShipHeading {

    private ShipHeading() {}

    @Nullable
    public static Vector3d forward(ServerLevel level, LoadedServerShip ship) {
        Direction bow = bow(level, ship);
        if (bow == null) return null;
        // A direction's unit step, for example (0,0,-1) for NORTH.
        Vector3d local = new Vector3d(bow.m_122429_(), bow.m_122430_(), bow.m_122431_());
        return ship.getTransform().getRotation().transform(local).normalize();
    }

    public static Quaterniond levelled(Quaterniondc rot) {
        return ShipRotations.levelled(rot);
    }

    @Nullable
    public static Vector3d flatten(Vector3dc heading) {
        Vector3d flat = new Vector3d(heading.x(), 0, heading.z());
        // A squared length below 1e-6, meaning a horizontal part under 0.001, gives null for a
        // near-vertical heading.
        return flat.lengthSquared() < 1e-6 ? null : flat.normalize();
    }

    @Nullable
    public static Direction bow(ServerLevel level, LoadedServerShip ship) {
        HyperdriveAttachment att = ship.getAttachment(HyperdriveAttachment.class);
        // A cached bow is returned without a rescan; a failed lookup clears the cache, so the next
        // call tries Thrusters.bow again.
        if (att != null && att.isBowKnown()) return att.getBowFacing();

        Direction fresh = Thrusters.bow(level, ship);
        if (att != null) {
            if (fresh == null) att.clearBow();
            else att.setBow(fresh);
        }
        return fresh;
    }
}
