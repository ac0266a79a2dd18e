/*
 * Decides which loaded Valkyrien Skies ships a cargo terminal may serve. fault() applies its rules
 * in a fixed order and returns the first refusal: same dimension, horizontal distance within
 * RANGE, vertical gap within LIFT, then, when still is asked for, low speed and no jump or route
 * plotting. candidates() lists the ships that pass, nearest first, with their holds and free
 * space. fleet() reports whether coreless and cored ships are among them. nearestFault() explains
 * why the closest ship overall cannot be used.
 */
package com.talvelix.hyperdrive.courier;

import com.talvelix.hyperdrive.blockentity.CargoHoldBlockEntity;
import com.talvelix.hyperdrive.jump.JumpSequencer;
import com.talvelix.hyperdrive.ship.HyperdriveCore;
import com.talvelix.hyperdrive.ship.Ships;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;
import org.valkyrienskies.core.api.ships.LoadedServerShip;
import org.valkyrienskies.mod.api.ValkyrienSkies;

/**
 * 積卸しの端末に付ける船の選択。同じ次元にあり、距離と高さの差が範囲内の船を候補にする。
 */
public final class Berth {
    private Berth() {
    }

    /** 端末から船体までの水平距離の上限。 */
    public static final double RANGE = 96;

    /** 端末と船体の高さの差の上限。 */
    public static final double LIFT = 20;

    /** 止まっているとみなす速さの上限。 */
    private static final double STILL = 1.0;

    /**
     * コアの無い船か。
     */
    public static boolean driveless(ServerLevel level, long shipId) {
        // An id that is not loaded gives false, so fleet() counts it as a ship with a core.
        LoadedServerShip ship = Ships.byId(level, shipId);
        return ship != null && HyperdriveCore.blockEntity(level, ship) == null;
    }

    /** この端末に付けられる船のうち、コアの無い船があるか。 */
    public static boolean anyDriveless(ServerLevel level, BlockPos terminal) {
        // Motion and jump state are ignored, because fleet() passes still as false.
        return fleet(level, terminal).driveless();
    }

    /**
     * 付けられる船の顔ぶれ。コアの無い船とある船がそれぞれいるか。
     */
    public record Fleet(boolean driveless, boolean withDrive) {
        public boolean any() {
            return driveless || withDrive;
        }
    }

    public static Fleet fleet(ServerLevel level, BlockPos terminal) {
        boolean driveless = false;
        boolean withDrive = false;
        // With volume 0 and still false, every ship that is in range and in this dimension passes,
        // moving or not.
        for (Candidate candidate : candidates(level, terminal, 0, false)) {
            if (driveless(level, candidate.shipId())) {
                driveless = true;
            } else {
                withDrive = true;
            }
            // Stops early once both kinds have been seen.
            if (driveless && withDrive) {
                break;
            }
        }
        return new Fleet(driveless, withDrive);
    }

    /**
     * 端末に付けられる船。
     */
    public record Candidate(long shipId, String name, int free, double distance,
                            List<CargoHoldBlockEntity> holds, AABB hull) {
    }

    /**
     * 船を付けられない理由の翻訳キーと、それに添える数値。
     */
    public record Refusal(String key, int amount) {
    }

    /** 止まっている船だけを候補にする。 */
    public static List<Candidate> candidates(ServerLevel level, BlockPos terminal, int volume) {
        return candidates(level, terminal, volume, true);
    }

    public static List<Candidate> candidates(ServerLevel level, BlockPos terminal, int volume,
                                             boolean still) {
        List<Candidate> out = new ArrayList<>();
        // Each loaded ship goes through fault(). Only ships with no refusal are built into
        // candidates, so free space never filters here.
        for (LoadedServerShip ship : ValkyrienSkies.getShipWorld(level.m_7654_()).getLoadedShips()) {
            if (fault(level, terminal, ship, still) != null) {
                continue;
            }
            List<CargoHoldBlockEntity> holds = CargoHolds.find(level, ship);

            AABB hull = ValkyrienSkies.toMinecraft(ship.getWorldAABB());
            // The name is just "#" plus the id, for example "#42".
            out.add(new Candidate(ship.getId(), "#" + ship.getId(),
                    CargoHolds.free(holds), distance(hull, terminal), holds, hull));
        }
        // Nearest first, by the same horizontal distance used in fault().
        out.sort(Comparator.comparingDouble(Candidate::distance));
        return out;
    }

    /**
     * 貨物庫に volume 分を積めるか。
     */
    public static boolean fits(List<CargoHoldBlockEntity> holds, int volume) {
        return CargoHolds.fits(holds, volume);
    }

    /**
     * いちばん近い船が付けられない理由。船が無ければ null。
     */
    @Nullable
    public static Refusal nearestFault(ServerLevel level, BlockPos terminal, int volume) {
        // Looks for the closest ship among all loaded ships, whatever their dimension. A ship in
        // another dimension can therefore be nearest and give the other-dimension refusal.
        Refusal best = null;
        double bestDistance = Double.MAX_VALUE;
        for (LoadedServerShip ship : ValkyrienSkies.getShipWorld(level.m_7654_()).getLoadedShips()) {
            AABB hull = ValkyrienSkies.toMinecraft(ship.getWorldAABB());
            double distance = distance(hull, terminal);
            // Ships no closer than the current best are skipped before fault() is worked out.
            if (distance >= bestDistance) {
                continue;
            }
            Refusal fault = fault(level, terminal, ship);
            if (fault == null) {
                // 位置と状態に問題が無ければ、貨物庫が足りないとみなす。
                fault = new Refusal("hyperdrive.msg.berth_no_hold", 0);
            }
            best = fault;
            bestDistance = distance;
        }
        return best;
    }

    @Nullable
    private static Refusal fault(ServerLevel level, BlockPos terminal, LoadedServerShip ship) {
        return fault(level, terminal, ship, true);
    }

    private static Refusal fault(ServerLevel level, BlockPos terminal, LoadedServerShip ship,
                                 boolean still) {
        // 別の次元の船は付けない。
        String here = ValkyrienSkies.api().getDimensionId(level);
        // The dimension check comes first, so distance and height are never judged across
        // dimensions.
        if (!here.equals(ship.getChunkClaimDimension())) {
            return new Refusal("hyperdrive.msg.berth_other_dimension", 0);
        }

        AABB hull = ValkyrienSkies.toMinecraft(ship.getWorldAABB());
        double distance = distance(hull, terminal);
        if (distance > RANGE) {
            // The amount is the rounded distance, so 103.6 gives 104.
            return new Refusal("hyperdrive.msg.berth_far", (int) Math.round(distance));
        }

        // 端末の 1 つ上を基準に、船体の上下の離れ具合を見る。
        double ty = terminal.m_123342_() + 1;
        // above is the gap from the reference up to the hull bottom. below is the gap from the
        // hull top down to the reference. Both are negative when the hull spans the reference
        // height. For example, a terminal at y 64 gives a reference of 65; a hull bottom at 90
        // gives above 25, refused as high with amount 25.
        double above = hull.f_82289_ - ty;
        double below = ty - hull.f_82292_;
        if (above > LIFT) {
            return new Refusal("hyperdrive.msg.berth_high", (int) Math.round(above));
        }
        if (below > LIFT) {
            return new Refusal("hyperdrive.msg.berth_low", (int) Math.round(below));
        }

        // A speed over 1.0 refuses. With still false, this check and the jump check are skipped.
        if (still && ship.getVelocity().length() > STILL) {
            return new Refusal("hyperdrive.msg.berth_moving", 0);
        }
        // 跳躍中や航路計算中の船は付けない。
        if (still && (JumpSequencer.isJumping(ship) || JumpSequencer.isPlotting(ship))) {
            return new Refusal("hyperdrive.msg.berth_jumping", 0);
        }
        return null;
    }

    /**
     * Horizontal gap from the terminal's block centre to the nearest hull edge on each axis, zero
     * inside the hull's XZ footprint. A terminal centre x of 10.5 against hull x 0..5, with z
     * inside the footprint, gives 5.5.
     */
    private static double distance(AABB hull, BlockPos terminal) {
        double x = Math.max(0, Math.max(
                hull.f_82288_ - (terminal.m_123341_() + 0.5),
                terminal.m_123341_() + 0.5 - hull.f_82291_));
        double z = Math.max(0, Math.max(
                hull.f_82290_ - (terminal.m_123343_() + 0.5),
                terminal.m_123343_() + 0.5 - hull.f_82293_));
        return Math.hypot(x, z);
    }
}
