package com.talvelix.hyperdrive.jump;

import com.talvelix.hyperdrive.HyperdriveMod;
import com.talvelix.hyperdrive.init.StructureInit;
import com.talvelix.hyperdrive.worldgen.RelayPiece;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.valkyrienskies.core.api.ships.LoadedServerShip;

/**
 * Where a jump arrives: snapped to an existing Relay when the destination has one near enough;
 * otherwise open space. Nothing is generated here — an arrival either finds a Relay that already
 * exists in the world or it does not snap.
 */
public final class Approach {

    /** How far an arrival may be pulled from where it asked to go before the snap is refused. */
    private static final double SNAP_RANGE = 128.0;

    /** Chunks to search out from the requested position for the nearest Relay; SNAP_RANGE still
     *  decides whether a found one counts. */
    private static final int SEARCH_CHUNKS = 20;

    private static final double BORE_MARGIN = 4.0;

    private Approach() {}

    /** Whether Relays are searched for in this level: every dimension except the overworld. */
    private static boolean hasRelays(ServerLevel level) {
        return level.m_46472_() != Level.f_46428_; // not the overworld
    }

    /** Where an arrival lands and which way the ship is pointed. */
    public record Guide(Vector3d destination, Vector3d direction) {}

    /** Where a jump toward {@code requested} arrives, and which way the ship is told to fly. {@code null}
     *  when there is no Relay near enough. */
    @Nullable
    public static Guide of(ServerLevel destLevel, Vector3dc requested) {
        if (!hasRelays(destLevel)) return null;
        // The search starts at y 64 under the requested x and z, because the snap test below
        // compares only the horizontal distance.
        BlockPos near = new BlockPos(Mth.m_14107_(requested.x()), 64, Mth.m_14107_(requested.z()));
        BlockPos located;
        // If the structure search fails, the arrival is treated as having no Relay, so the jump
        // falls back to open space instead of failing.
        try {
            located = destLevel.m_215011_(StructureInit.RELAY, near, SEARCH_CHUNKS, false);
        } catch (RuntimeException e) {
            HyperdriveMod.LOGGER.debug("中継所の探索に失敗: {}", e.toString());
            return null;
        }
        if (located == null) return null;
        BlockPos dock = RelayPiece.dock(destLevel, located);
        // Horizontal distance from the requested position to the Relay's dock must be within SNAP_RANGE.
        double dx = requested.x() - dock.m_123341_(), dz = requested.z() - dock.m_123343_();
        // Squared distances avoid a square root. Example: dx 100 and dz 90 give 18100, which is
        // above 128² = 16384, so the snap is refused.
        if (dx * dx + dz * dz > SNAP_RANGE * SNAP_RANGE) return null;
        // The distance is judged at the dock, but the ship is placed at the landing position,
        // centred on its block by the +0.5 offsets.
        BlockPos landing = RelayPiece.landing(destLevel, located);
        // Every snapped arrival is pointed along +x, whatever direction the jump came from.
        return new Guide(
            new Vector3d(landing.m_123341_() + 0.5, landing.m_123342_(), landing.m_123343_() + 0.5),
            new Vector3d(1, 0, 0));
    }

    /**
     * The farthest a ship may travel along {@code direction} from where it sits, in blocks, when it
     * departs inside a Relay's tunnel. {@link Double#MAX_VALUE} when there is no tunnel around the
     * ship — open space limits nothing.
     */
    public static double launchLimit(ServerLevel level, LoadedServerShip ship, Vector3dc direction) {
        return launchLimit(launchTunnel(level, ship), ship.getTransform().getPositionInWorld(), direction);
    }

    /** The tunnel of the nearest Relay around the ship, or {@code null} when none is found. */
    @Nullable
    static BoundingBox launchTunnel(ServerLevel level, LoadedServerShip ship) {
        // Same rule as of(): no tunnel is looked up in the overworld, so launches there are never
        // limited.
        if (!hasRelays(level)) return null;
        Vector3dc at = ship.getTransform().getPositionInWorld();
        BlockPos located;
        try {
            // This searches 8 chunks around the ship at y 64, a narrower radius than
            // SEARCH_CHUNKS. Any failure counts as no tunnel.
            located = level.m_215011_(StructureInit.RELAY, BlockPos.m_274561_(at.x(), 64, at.z()), 8, false);
        } catch (RuntimeException e) { return null; }
        if (located == null) return null;
        return RelayPiece.tunnel(RelayPiece.origin(level, located));
    }

    /** {@link #launchLimit(ServerLevel, LoadedServerShip, Vector3dc)} over a resolved tunnel. */
    static double launchLimit(@Nullable BoundingBox tunnel, Vector3dc at, Vector3dc direction) {
        // The ship's block must lie inside the tunnel box. A ship outside the box, or one with no
        // tunnel, has no limit.
        if (tunnel == null || !tunnel.m_71051_(BlockPos.m_274561_(at.x(), at.y(), at.z())))
            return Double.MAX_VALUE;
        double run = distanceToWall(tunnel, at, direction);
        // The result is never negative, so a ship already within the reserved distance of the wall
        // gets a limit of 0.
        return Math.max(0, run - 36 - 2);
    }

    /** Along {@code direction}, the distance from {@code from} to the first inner wall of the box. */
    private static double distanceToWall(BoundingBox box, Vector3dc from, Vector3dc direction) {
        // The smallest of the three axis crossings is the wall that is met first. A direction that
        // is zero on every axis leaves MAX_VALUE.
        double best = Double.MAX_VALUE;
        // Each wall sits one block in from the box face, so the run is measured inside the shell.
        best = Math.min(best, axisHit(from.x(), direction.x(), box.m_162395_() + 1, box.m_162399_() - 1));
        best = Math.min(best, axisHit(from.y(), direction.y(), box.m_162396_() + 1, box.m_162400_() - 1));
        best = Math.min(best, axisHit(from.z(), direction.z(), box.m_162398_() + 1, box.m_162401_() - 1));
        return best;
    }

    private static double axisHit(double at, double step, double low, double high) {
        // A component this close to zero never reaches that pair of walls, and the check also
        // avoids dividing by zero.
        if (Math.abs(step) < 1.0e-6) return Double.MAX_VALUE;
        // The result is the distance along the direction, not along the axis. Example: 10 blocks
        // to the wall with a step of 0.5 gives 20.
        return (step > 0 ? high - at : at - low) / Math.abs(step);
    }

    /** The largest ship side a Relay accepts. */
    private static final double RELAY_SIDE_MAX  = 44;

    /** The largest ship length a Relay accepts. */
    private static final double RELAY_LENGTH_MAX = 72;

    /** The translated message for a Relay that cannot host the ship, or {@code null} when it can. */
    @Nullable
    public static Component refusal(double side, double length) {
        // Width is checked before length, so a ship too large in both is refused for its width
        // only.
        if (side > RELAY_SIDE_MAX)
            return Component.m_237110_("hyperdrive.refuse.relay_wide",
                String.format("%.0f", side), String.format("%.0f", RELAY_SIDE_MAX));
        if (length > RELAY_LENGTH_MAX)
            return Component.m_237110_("hyperdrive.refuse.relay_long",
                String.format("%.0f", length), (int) RELAY_LENGTH_MAX);
        return null;
    }
}
