package com.talvelix.hyperdrive.jump;

import com.talvelix.hyperdrive.HyperdriveMod;
import com.talvelix.hyperdrive.ship.ShipRotations;

import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.joml.Matrix4dc;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.valkyrienskies.core.api.ships.LoadedServerShip;
import org.valkyrienskies.core.api.ships.ServerShip;
import org.valkyrienskies.core.api.ships.properties.ShipTransform;
import org.valkyrienskies.core.internal.ShipTeleportData;
import org.valkyrienskies.core.internal.VsiCore;
import org.valkyrienskies.mod.api.ValkyrienSkies;
import org.valkyrienskies.mod.common.ValkyrienSkiesMod;

/**
 * Moves a ship through Valkyrien Skies' {@code ShipTeleportData} / {@code teleportShip} path.
 *
 * <p>The same call also serves ships that are not loaded.</p>
 */
public final class ShipTeleport {
    /** Threshold handed to {@code PassengerTracker#carry}. */
    private static final double CARRY_THRESHOLD = 2.0;

    private ShipTeleport() {
    }

    /**
     * Teleport to {@code position} within the same dimension with {@code velocity}, keeping the current
     * rotation.
     */
    public static void teleport(ServerLevel level, LoadedServerShip ship, Vector3dc position, Vector3dc velocity) {
        teleport(level, ship, position, velocity, ship.getTransform().getRotation());
    }

    /**
     * Teleport within the same dimension with an explicit world-from-ship rotation, carrying passengers
     * and riders along.
     */
    public static void teleport(ServerLevel level, LoadedServerShip ship, Vector3dc position,
                                Vector3dc velocity, Quaterniondc rotation) {
        ShipTransform before = ship.getTransform();
        // Passengers and riders are captured before the ship moves.
        List<PassengerTracker.PassengerSnapshot> passengers = PassengerTracker.snapshot(level, ship);
        // Riders, like passengers, must be captured before teleportShip moves the ship.
        List<ServerPlayer> riders = PassengerTracker.snapshotRiders(level, ship);
        VsiCore core = ValkyrienSkiesMod.getVsCore();
        // The position and velocity are copied, so later changes to the caller's vectors cannot
        // alter the teleport data.
        ShipTeleportData data = core.newShipTeleportData(new Vector3d(position),
                ShipRotations.normalized(rotation),
                new Vector3d(velocity), new Vector3d(),
                null, null, null); // same dimension
        // The new ship-to-world matrix is derived from the pre-teleport transform before the move,
        // so it does not depend on the ship's transform after teleportShip.
        Matrix4dc newShipToWorld = data.createNewShipTransform(before).getToWorld();
        core.teleportShip(ValkyrienSkies.getShipWorld(level.m_7654_()), ship, data);
        // Passengers and riders are placed only after the ship has moved, using the precomputed
        // matrix.
        PassengerTracker.carry(passengers, newShipToWorld, ship, CARRY_THRESHOLD);
        PassengerTracker.settleRiders(riders, newShipToWorld);
    }

    /**
     * Teleport a ship that is not loaded, keeping its rotation, with zero velocity.
     */
    public static void teleportUnloaded(MinecraftServer server, ServerShip ship, Vector3dc position) {
        VsiCore core = ValkyrienSkiesMod.getVsCore();
        // Rotation is normalised here too. Velocity is zero and no passengers or riders are
        // carried.
        ShipTeleportData data = core.newShipTeleportData(new Vector3d(position),
                ShipRotations.normalized(ship.getTransform().getRotation()),
                new Vector3d(), new Vector3d(), null, null, null);
        core.teleportShip(ValkyrienSkies.getShipWorld(server), ship, data);
    }

    /**
     * Cross-dimension teleport: move {@code ship} into {@code to} with the given rotation and velocity.
     * Returns the new world-from-ship matrix.
     */
    public static Matrix4dc teleportAcross(ServerLevel from, ServerLevel to, LoadedServerShip ship,
                                           Vector3dc position, Vector3dc velocity,
                                           Quaterniondc rotation) {
        ShipTransform before = ship.getTransform();
        // This dimension id is what makes the teleport cross-dimension; the same-dimension paths
        // pass null in its place.
        String destinationDimension = ValkyrienSkies.api().getDimensionId(to);
        VsiCore core = ValkyrienSkiesMod.getVsCore();
        ShipTeleportData data = core.newShipTeleportData(new Vector3d(position),
                ShipRotations.normalized(rotation),
                new Vector3d(velocity), new Vector3d(), destinationDimension, null, null);
        // Passengers are not carried here; the caller receives this matrix, which is computed
        // before the move from the old transform.
        Matrix4dc newShipToWorld = data.createNewShipTransform(before).getToWorld();
        core.teleportShip(ValkyrienSkies.getShipWorld(from.m_7654_()), ship, data);
        HyperdriveMod.LOGGER.debug("船 #{} を次元跨ぎで転送: {} -> {} ({}, {}, {}) 帰属次元={}",
                ship.getId(), ValkyrienSkies.api().getDimensionId(from), destinationDimension,
                String.format("%.1f", position.x()), String.format("%.1f", position.y()),
                String.format("%.1f", position.z()), ship.getChunkClaimDimension());
        return newShipToWorld;
    }
}
