package com.talvelix.hyperdrive.ship;

import com.talvelix.hyperdrive.HyperdriveMod;
import com.talvelix.hyperdrive.block.HyperdriveCoreBlock;
import com.talvelix.hyperdrive.blockentity.HyperdriveCoreBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.jetbrains.annotations.Nullable;
import org.joml.primitives.AABBic;
import org.valkyrienskies.core.api.ships.LoadedServerShip;

/**
 * Finds a ship's hyperdrive core and records it in the ship's HyperdriveAttachment.
 */
public final class HyperdriveCore {

    private HyperdriveCore() {}

    /**
     * コアのある船に記録を用意し（無ければ作って船に付ける）、コアの位置を書き込む。
     * Returns the very instance the ship holds, or null when the ship has no core.
     */
    @Nullable
    public static HyperdriveAttachment install(ServerLevel level, LoadedServerShip ship) {
        HyperdriveCoreBlockEntity core = blockEntity(level, ship);
        if (core == null) return null;
        HyperdriveAttachment state = ship.getAttachment(HyperdriveAttachment.class);
        if (state == null) {
            state = new HyperdriveAttachment();
            ship.setAttachment(HyperdriveAttachment.class, state);
            HyperdriveMod.LOGGER.debug("船 #{} に状態の記録を付けた", ship.getId());
        }
        state.setCore(core.m_58899_());
        return state;
    }

    /** 記録したコアを先に見て、無ければ船の範囲を走査する。 */
    @Nullable
    public static HyperdriveCoreBlockEntity blockEntity(ServerLevel level, LoadedServerShip ship) {
        HyperdriveAttachment att = ship.getAttachment(HyperdriveAttachment.class);
        if (att != null && att.isCoreInstalled()) {
            BlockPos recorded = att.corePos();
            // Unlike the console, an unreadable chunk cannot hand out its block entity, so the
            // record is only taken when its column is readable.
            if (ShipScan.readable(level, recorded.m_123341_(), recorded.m_123343_())
                    && level.m_7702_(recorded) instanceof HyperdriveCoreBlockEntity core
                    && !core.m_58901_()) {
                return core;
            }
        }
        return scan(level, ship);
    }

    /** The first core in the ship's box; unreadable columns are skipped, as NavConsole does. */
    @Nullable
    private static HyperdriveCoreBlockEntity scan(ServerLevel level, LoadedServerShip ship) {
        AABBic box = ship.getShipAABB();
        if (box == null) return null;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = box.minX(); x <= box.maxX(); x++) {
            for (int z = box.minZ(); z <= box.maxZ(); z++) {
                if (!ShipScan.readable(level, x, z)) continue;
                for (int y = box.minY(); y <= box.maxY(); y++) {
                    pos.m_122178_(x, y, z);
                    if (level.m_8055_(pos).m_60734_() instanceof HyperdriveCoreBlock
                            && level.m_7702_(pos) instanceof HyperdriveCoreBlockEntity core) {
                        return core;
                    }
                }
            }
        }
        return null;
    }
}
