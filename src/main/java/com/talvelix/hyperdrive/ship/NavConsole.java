/*
 * Finds the navigation console block on a ship and keeps its position in the ship's
 * HyperdriveAttachment. find first checks the recorded position. If that check fails, it scans the
 * ship's bounds and then updates or clears the record. open resolves the ship and its core from
 * the clicked console, records that console and opens its menu. onConsoleRemoved drops the record
 * when the recorded block itself is removed.
 */
package com.talvelix.hyperdrive.ship;

import com.talvelix.hyperdrive.HyperdriveMod;
import com.talvelix.hyperdrive.block.NavConsoleBlock;
import com.talvelix.hyperdrive.blockentity.HyperdriveCoreBlockEntity;
import com.talvelix.hyperdrive.menu.NavConsoleMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;
import org.joml.primitives.AABBic;
import org.valkyrienskies.core.api.ships.LoadedServerShip;

public final class NavConsole {

    private NavConsole() {}

    /**
     * Returns the console position or null. It may scan the whole ship and may change the
     * attachment as a side effect.
     */
    @Nullable
    public static BlockPos find(ServerLevel level, LoadedServerShip ship) {
        HyperdriveAttachment att = ship.getAttachment(HyperdriveAttachment.class);
        if (att != null && att.isConsoleInstalled()) {
            BlockPos recorded = att.consolePos();
            // An unloaded chunk cannot disprove the record, so trust it
            if (!chunkReadable(level, recorded)) {
                return recorded;
            }
            // The record counts only if the block there is still a NavConsoleBlock; otherwise it
            // falls through to a full scan.
            if (level.m_8055_(recorded).m_60734_() instanceof NavConsoleBlock) {
                return recorded;
            }
        }

        ShipScan.Partial<BlockPos> scan = scan(level, ship);
        BlockPos fresh = scan.value();
        if (fresh == null) {
            // The record is cleared only after a complete scan; a partial scan may have skipped
            // the console in an unreadable column, so the old record is kept.
            if (att != null && att.isConsoleInstalled() && !scan.partial()) {
                att.clearConsole();
            }
            return null;
        }
        // Storing the result lets the next call confirm the position directly instead of scanning.
        if (att != null) {
            att.setConsole(fresh);
        }
        return fresh;
    }

    /**
     * Calls find, so it can scan the ship and rewrite the attachment.
     */
    public static boolean installed(ServerLevel level, LoadedServerShip ship) {
        return find(level, ship) != null;
    }

    public static InteractionResult open(ServerLevel level, BlockPos consolePos, ServerPlayer player) {
        LoadedServerShip ship = Ships.managing(level, consolePos);
        if (ship == null) {
            player.m_213846_(Component.m_237115_("hyperdrive.msg.console_not_a_ship"));
            // Every branch returns CONSUME, so the click counts as handled even when only an error
            // message is sent.
            return InteractionResult.CONSUME;
        }
        HyperdriveCoreBlockEntity core = HyperdriveCore.blockEntity(level, ship);
        if (core == null) {
            player.m_213846_(Component.m_237115_("hyperdrive.msg.console_no_core"));
            return InteractionResult.CONSUME;
        }
        HyperdriveAttachment att = ship.getAttachment(HyperdriveAttachment.class);
        // Records the console the player actually used, so later find calls confirm it without a
        // scan.
        if (att != null) {
            att.setConsole(consolePos);
        }
        // This openScreen overload writes consolePos into the packet sent to the client.
        NetworkHooks.openScreen(player, new SimpleMenuProvider(
            (id, inv, p) -> NavConsoleMenu.server(id, inv, level, core, consolePos),
            Component.m_237115_("block.hyperdrive.nav_console")), consolePos);
        return InteractionResult.CONSUME;
    }

    public static void onConsoleRemoved(Level level, BlockPos pos) {
        if (!(level instanceof ServerLevel s)) return;
        LoadedServerShip ship = Ships.managing(s, pos);
        if (ship == null) return;
        HyperdriveAttachment att = ship.getAttachment(HyperdriveAttachment.class);
        if (att == null || !att.isConsoleInstalled()) return;
        // Only the recorded position is cleared; removing some other console block leaves the
        // record untouched.
        if (pos.equals(att.consolePos())) {
            att.clearConsole();
            HyperdriveMod.LOGGER.debug("船 #{} のコンソール記録を解除: {}", ship.getId(), pos.m_123344_());
        }
    }

    private static boolean chunkReadable(ServerLevel level, BlockPos pos) {
        // Shifting right by 4 turns block coordinates into chunk coordinates, flooring negatives:
        // x=37 gives chunk 2 and x=-1 gives chunk -1. A null chunk means unreadable.
        return level.m_7726_().m_7131_(pos.m_123341_() >> 4, pos.m_123343_() >> 4) != null;
    }

    /**
     * Walks the ship's bounding box inclusively, one x,z column at a time, and returns the first
     * console found. Unreadable columns are skipped but mark the result as partial.
     */
    @Nullable
    private static ShipScan.Partial<BlockPos> scan(ServerLevel level, LoadedServerShip ship) {
        AABBic aabb = ship.getShipAABB();
        boolean partial = false;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        for (int x = aabb.minX(); x <= aabb.maxX(); x++) {
            for (int z = aabb.minZ(); z <= aabb.maxZ(); z++) {
                if (!ShipScan.readable(level, x, z)) { partial = true; continue; }
                for (int y = aabb.minY(); y <= aabb.maxY(); y++) {
                    pos.m_122178_(x, y, z);
                    if (level.m_8055_(pos).m_60734_() instanceof NavConsoleBlock) {
                        // Here partial covers only the columns visited before the hit; find
                        // ignores it when a console is found.
                        return new ShipScan.Partial<>(pos.m_7949_(), partial);
                    }
                }
            }
        }
        return new ShipScan.Partial<>(null, partial);
    }
}
