/*
 * Finds a ship's thruster blocks and judges whether they allow departure, deriving the bow
 * direction from them. findPartial first checks positions remembered in the ship's
 * HyperdriveAttachment and falls back to a full bounding-box scan, whose result is stored back
 * only when no column was skipped; rescan always scans. refusal and bow both require every
 * thruster to face along one axis and one direction along it to outnumber the other; the bow is
 * the opposite of that exhaust direction. refusal also stores or clears the bow on the attachment,
 * so calling it changes shared ship state.
 */
package com.talvelix.hyperdrive.ship;

import com.talvelix.hyperdrive.HyperdriveMod;
import com.talvelix.hyperdrive.block.ThrusterBlock;
import com.talvelix.hyperdrive.ship.ShipScan.Partial;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4dc;
import org.joml.Vector3d;
import org.joml.primitives.AABBic;
import org.valkyrienskies.core.api.ships.LoadedServerShip;

public final class Thrusters {

    public record Thruster(BlockPos pos, Direction facing) {}

    /**
     * Number of misaligned thrusters whose positions where() spells out; the rest are only
     * counted.
     */
    private static final int MAX_LISTED = 3;

    private Thrusters() {}

    /** 船のスラスターを集める */
    public static List<Thruster> find(ServerLevel level, LoadedServerShip ship) {
        // The partial flag is dropped here; the list is never null because findPartial returns
        // either a check result that has a list or a scan result.
        return findPartial(level, ship).value();
    }

    /**
     * 覚えた場所を先に確かめ、1つでも消えていれば船全体を走査し直す。
     * 記憶は全部読めた走査でだけ更新する。
     */
    public static Partial<List<Thruster>> findPartial(ServerLevel level, LoadedServerShip ship) {
        HyperdriveAttachment state = ship.getAttachment(HyperdriveAttachment.class);
        if (state != null) {
            List<BlockPos> remembered = state.rememberedThrusters();
            if (!remembered.isEmpty()) {
                Partial<List<Thruster>> alive = check(level, remembered);
                // A partial check, where some remembered positions lie in unloaded chunks, is
                // returned as is without scanning.
                if (alive.value() != null) return alive; // 覚えた場所がそのまま使える
            }
        }
        Partial<List<Thruster>> found = scan(level, ship);
        // 読めない柱があった走査は、これが船の全スラスターと断言できない＝記憶しない
        if (state != null && !found.partial()) {
            // A complete scan that finds nothing stores an empty list, so the next call skips the
            // check and scans again.
            state.rememberThrusters(found.value().stream().map(Thruster::pos).toList());
        }
        return found;
    }

    /**
     * 記憶を使わず全スラスターをもう1度走査し、全部読めていれば記憶し直す。
     */
    public static Partial<List<Thruster>> rescan(ServerLevel level, LoadedServerShip ship) {
        HyperdriveAttachment state = ship.getAttachment(HyperdriveAttachment.class);
        Partial<List<Thruster>> found = scan(level, ship);
        if (state != null && !found.partial()) {
            state.rememberThrusters(found.value().stream().map(Thruster::pos).toList());
        }
        return found;
    }

    /** 覚え書きをたどる（読めない場所は除いた分をpartialで返す。消えていればvalue=null） */
    private static Partial<List<Thruster>> check(ServerLevel level, List<BlockPos> remembered) {
        List<Thruster> alive = new ArrayList<>(remembered.size());
        boolean unreadable = false;
        for (BlockPos pos : remembered) {
            // Performs the same loaded-chunk test as ShipScan.readable, taking a block position.
            if (!chunkReadable(level, pos)) { unreadable = true; continue; }
            BlockState state = level.m_8055_(pos);
            if (!(state.m_60734_() instanceof ThrusterBlock)) {
                // 読めていて消えている＝本当に無くなった（壊された等）
                return new Partial<>(null, false); // 全体否定
            }
            alive.add(new Thruster(pos, state.m_61143_(ThrusterBlock.FACING)));
        }
        if (unreadable) {
            // 見える範囲に異常なし＋見えない場所あり
            return new Partial<>(alive, true);
        }
        // An empty result with nothing unreadable gives null, so the caller falls back to a full
        // scan.
        return alive.isEmpty() ? new Partial<>(null, false) : new Partial<>(alive, false);
    }

    private static Partial<List<Thruster>> scan(ServerLevel level, LoadedServerShip ship) {
        List<Thruster> found = new ArrayList<>();
        AABBic box = ship.getShipAABB();
        // With no bounding box the empty list counts as complete, so it is remembered and refusal
        // reports that there are no thrusters.
        if (box == null) return new Partial<>(found, false);
        long started = System.nanoTime();
        int examined = 0, skippedChunks = 0;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = box.minX(); x <= box.maxX(); x++) {
            for (int z = box.minZ(); z <= box.maxZ(); z++) {
                if (!ShipScan.readable(level, x, z)) { skippedChunks++; continue; }
                for (int y = box.minY(); y <= box.maxY(); y++) {
                    examined++;
                    cursor.m_122178_(x, y, z);
                    BlockState state = level.m_8055_(cursor);
                    if (state.m_60734_() instanceof ThrusterBlock) {
                        found.add(new Thruster(cursor.m_7949_(),
                                state.m_61143_(ThrusterBlock.FACING)));
                    }
                }
            }
        }
        HyperdriveMod.LOGGER.debug("スラスターの走査: 船 #{} -> {} 基 ({} ブロック / 飛ばした柱 {} / {} ms)",
                ship.getId(), found.size(), examined, skippedChunks,
                String.format("%.1f", (System.nanoTime() - started) / 1_000_000.0));
        return new Partial<>(found, skippedChunks > 0); // 読めない柱があれば partial
    }

    /** 出発できない理由を返す（出発できればnull）。
     *  合格時は噴く向きの逆を船首の向きとして記録する。 */
    @Nullable
    public static Component refusal(ServerLevel level, LoadedServerShip ship) {
        Partial<List<Thruster>> seen = findPartial(level, ship);
        List<Thruster> found = seen.value();
        // Unreadable columns with no thruster seen are reported as unreadable rather than as no
        // thrusters, and the stored bow is left untouched in this case.
        if (seen.partial() && found.isEmpty()) {
            return Component.m_237115_("hyperdrive.refuse.thruster_unreadable");
        }
        if (found.isEmpty()) {
            clearBow(ship);
            return Component.m_237115_("hyperdrive.refuse.thruster_none");
        }
        Direction.Axis axis = majorityAxis(found);
        List<Thruster> wrong = found.stream()
                .filter(t -> t.facing().m_122434_() != axis).toList();
        if (!wrong.isEmpty()) {
            clearBow(ship);
            // Arguments are the total thruster count, the misaligned count, the axis name and the
            // listed positions.
            return Component.m_237110_("hyperdrive.refuse.thruster_axis", found.size(), wrong.size(), axis.m_122477_(), where(ship, wrong));
        }
        Direction exhaust = pushDirection(found, axis);
        // Equal counts in both directions along the axis cancel out, so no bow can be chosen.
        if (exhaust == null) {
            clearBow(ship);
            return Component.m_237110_("hyperdrive.refuse.thruster_balanced", axis.m_122477_());
        }
        // 噴く向きの逆を船首として記録する
        HyperdriveAttachment st = ship.getAttachment(HyperdriveAttachment.class);
        // Example: three thrusters facing east and one facing west give exhaust east, so the bow
        // is stored as west.
        if (st != null) st.setBow(exhaust.m_122424_());
        return null;
    }

    /** 船首の向き（船体に対して＝噴く向きの逆）。向きが揃っていなければnull */
    @Nullable
    public static Direction bow(ServerLevel level, LoadedServerShip ship) {
        // Unlike refusal, this stores nothing and ignores whether the scan was partial.
        List<Thruster> found = find(level, ship);
        if (found.isEmpty()) return null;
        Direction.Axis axis = majorityAxis(found);
        for (Thruster t : found) {
            if (t.facing().m_122434_() != axis) {
                return null;
            }
        }
        Direction exhaust = pushDirection(found, axis);
        return exhaust == null ? null : exhaust.m_122424_();
    }

    private static Direction.Axis majorityAxis(List<Thruster> found) {
        // Ties keep the axis that first reached the count in list order: facings X, Y, Y, X count
        // X = 2 first, and Y = 2 does not replace it.
        Direction.Axis best = found.get(0).facing().m_122434_();
        long bestCount = -1;
        for (Thruster candidate : found) {
            Direction.Axis axis = candidate.facing().m_122434_();
            long count = found.stream().filter(t -> t.facing().m_122434_() == axis).count();
            if (count > bestCount) { bestCount = count; best = axis; }
        }
        return best;
    }

    /** 数の多い側の噴く向き。同数なら決められないのでnull */
    @Nullable
    private static Direction pushDirection(List<Thruster> found, Direction.Axis axis) {
        Direction positive = Direction.m_122390_(Direction.AxisDirection.POSITIVE, axis);
        Direction negative = positive.m_122424_();
        long forward = found.stream().filter(t -> t.facing() == positive).count();
        // Every facing that is not positive is counted as negative; this holds only because
        // callers reject thrusters off the axis first.
        long backward = found.size() - forward;
        if (forward == backward) return null;
        return forward > backward ? positive : negative;
    }

    private static void clearBow(LoadedServerShip ship) {
        HyperdriveAttachment st = ship.getAttachment(HyperdriveAttachment.class);
        if (st != null) st.clearBow();
    }

    private static Component where(LoadedServerShip ship, List<Thruster> wrong) {
        Matrix4dc shipToWorld = ship.getTransform().getShipToWorld();
        StringBuilder out = new StringBuilder();
        // Each shown block is converted from its centre through the ship-to-world transform and
        // floored to whole world coordinates.
        int shown = Math.min(wrong.size(), MAX_LISTED);
        for (int i = 0; i < shown; i++) {
            BlockPos p = wrong.get(i).pos();
            Vector3d world = shipToWorld.transformPosition(new Vector3d(
                    p.m_123341_() + 0.5, p.m_123342_() + 0.5, p.m_123343_() + 0.5));
            out.append(i > 0 ? ", " : "").append(String.format("(%.0f, %.0f, %.0f)", Math.floor(world.x), Math.floor(world.y), Math.floor(world.z)));
        }
        Component list = Component.m_237110_("hyperdrive.refuse.thruster_where", out.toString());
        if (wrong.size() > shown) {
            // Beyond MAX_LISTED, a second message reports how many more were left out.
            return Component.m_237119_().m_7220_(list)
                    .m_7220_(Component.m_237110_("hyperdrive.refuse.thruster_where_more", wrong.size() - shown));
        }
        return list;
    }

    private static boolean chunkReadable(ServerLevel level, BlockPos pos) {
        return level.m_7726_().m_7131_(pos.m_123341_() >> 4, pos.m_123343_() >> 4) != null;
    }
}
