/*
 * Decides whether a ship carries a hyperdrive lever block and caches the answer per ship ID in two
 * static maps shared by all callers. present() trusts a remembered lever while its chunk is
 * unloaded or the block is still a lever, and trusts a stored "none" verdict for RECHECK_TICKS
 * after the tick saved in DENIED_AT. Otherwise it scans the ship's bounding box column by column,
 * and records "none" only when every column could be read. forget and clear drop entries from both
 * maps together.
 */
package com.talvelix.hyperdrive.ship;

import com.talvelix.hyperdrive.init.BlockInit;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.joml.primitives.AABBic;
import org.valkyrienskies.core.api.ships.LoadedServerShip;

public final class ShipLevers {

    private ShipLevers() {}

    /** レバーが無いと分かった船に付ける印（ブロックを置けない座標） */
    private static final BlockPos NONE = BlockPos.f_121853_.m_6625_(4096);
    private static final Map<Long, BlockPos> REMEMBERED = new HashMap<>();

    /** "無し" を信じる時間（約10秒）。その間は走査し直さない。 */
    private static final long RECHECK_TICKS = 200;
    /**
     * Holds the tick at which NONE was stored for a ship; it is written only together with NONE
     * and removed when a lever is found.
     */
    private static final Map<Long, Long> DENIED_AT = new HashMap<>();

    /** 船に開始レバーがあるか。見つけたら場所を覚える。 */
    public static boolean present(ServerLevel level, LoadedServerShip ship) {
        long gt = level.m_46467_();

        BlockPos known = REMEMBERED.get(ship.getId());
        if (known != null) {
            if (known == NONE) {
                Long denied = DENIED_AT.get(ship.getId());
                // Example: denied at tick 1000, a call at 1150 gives 150 < 200 and returns false
                // without scanning, while a call at 1200 falls through to a new scan. A NONE with
                // no timestamp also rescans.
                if (denied != null && gt - denied < RECHECK_TICKS) return false;
                REMEMBERED.remove(ship.getId()); // 期限切れ: 再走査
            } else {
                // While the chunk is unloaded the lever cannot be checked, so it is assumed to
                // still be there rather than dropped.
                if (!ShipScan.readable(level, known.m_123341_(), known.m_123343_())) return true;
                if (isLever(level, known)) return true;
                REMEMBERED.remove(ship.getId()); // 壊された等
            }
        }

        ShipScan.Partial<BlockPos> found = scan(level, ship);
        if (found.value() != null) {
            REMEMBERED.put(ship.getId(), found.value());
            DENIED_AT.remove(ship.getId());
            return true;
        }
        // A partial scan without a lever caches nothing, so the next call scans again instead of
        // trusting an incomplete "none".
        if (!found.partial()) {
            REMEMBERED.put(ship.getId(), NONE);   // 全部読めていたなら確かな"無し"
            DENIED_AT.put(ship.getId(), gt);
        }
        return false;
    }

    public static void forget(long shipId) {
        REMEMBERED.remove(shipId);
        DENIED_AT.remove(shipId);
    }

    public static void clear() {
        REMEMBERED.clear();
        DENIED_AT.clear();
    }

    private static boolean isLever(ServerLevel level, BlockPos p) {
        return level.m_8055_(p).m_60713_(BlockInit.HYPERDRIVE_LEVER.get());
    }

    private static ShipScan.Partial<BlockPos> scan(ServerLevel level, LoadedServerShip ship) {
        AABBic box = ship.getShipAABB();
        // With no bounding box the result counts as complete, so present() caches NONE.
        if (box == null) return new ShipScan.Partial<>(null, false);
        boolean partial = false;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = box.minX(); x <= box.maxX(); x++) {
            for (int z = box.minZ(); z <= box.maxZ(); z++) {
                if (!ShipScan.readable(level, x, z)) { partial = true; continue; }
                for (int y = box.minY(); y <= box.maxY(); y++) {
                    if (isLever(level, cursor.m_122178_(x, y, z))) {
                        // Stops at the first lever in x, then z, then y order; the partial flag
                        // reflects only columns skipped before this point.
                        return new ShipScan.Partial<>(cursor.m_7949_(), partial);
                    }
                }
            }
        }
        return new ShipScan.Partial<>(null, partial);
    }
}
