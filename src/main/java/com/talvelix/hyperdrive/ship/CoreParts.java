package com.talvelix.hyperdrive.ship;

import com.talvelix.hyperdrive.blockentity.HyperdriveCoreBlockEntity;
import com.talvelix.hyperdrive.jump.DimensionLog;
import com.talvelix.hyperdrive.jump.JumpSequencer;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;
import org.valkyrienskies.core.api.ships.LoadedServerShip;

/**
 * コアの5部品の規則。
 *
 * <p>The motivator (drive) and the fuel regulator (supply) are required: missing or broken, the
 * jump is refused. The other three only cost performance. Each spec comes from one slot, as
 * CoreScreen pairs its rows with the broken flags: range - motivator, cooldown - horizontal
 * booster, landing - alluvial damper, plot - navicomputer, fuel - fuel regulator.
 */
public final class CoreParts {

    private CoreParts() {}

    /** 欠けると跳べない部品 */
    private static final int[] REQUIRED = {
        HyperdriveCoreBlockEntity.SLOT_MOTIVATOR, HyperdriveCoreBlockEntity.SLOT_FUEL_REGULATOR
    };

    /** Item id per slot, for the part's name in a refusal. */
    private static final String[] NAMES = {
        "hyperdrive_motivator", "horizontal_booster", "alluvial_damper", "navicomputer", "fuel_regulator"
    };

    /**
     * A missing or broken part's factor: the empty end of CoreMenu's fuel and plot gauges.
     */
    private static final double WORST_FACTOR = 1.6;
    /** The gauges' full ends, reached by the best grade (OUTLAW, time 0.4). */
    private static final double BEST_FUEL = 0.7;
    private static final double BEST_PLOT = 0.5;
    /**
     * A STANDARD motivator's reach; CoreMenu's range gauge reads it as 50. Other grades scale it
     * by their effect: 24 000 to 51 000.
     */
    private static final double STANDARD_RANGE = 30_000.0;
    /** Landing drift of a missing or broken damper, in blocks. */
    private static final double WORST_SCATTER = 100.0;
    /** Run-up ticks per wear point on the motivator (JumpSequencer's base run-up). */
    private static final int WEAR_ACCEL_TICKS = 40;
    /** Base wear every part takes when raiders overrun the ship. */
    private static final int RAID_WEAR = 3;

    /** 跳躍の途中で部品を確かめ直す関門 */
    public enum Gate {
        /** Before the spool: the fuel regulator must feed the drive. */
        SPOOL,
        /** Before the run-up: the motivator must drive it. */
        ACCEL
    }

    public static boolean missingRequired(HyperdriveCoreBlockEntity core) {
        for (int slot : REQUIRED) {
            if (core.part(slot).m_41619_()) return true;
        }
        return false;
    }

    public static boolean brokenRequired(HyperdriveCoreBlockEntity core) {
        for (int slot : REQUIRED) {
            if (core.partBroken(slot)) return true;
        }
        return false;
    }

    /**
     * 部品の等級の time を、STANDARD で 1.0、最上位 (time 0.4) で best になる直線に載せる。
     * Example for fuel: MAKESHIFT 1.3, PRECISION 0.85, OUTLAW 0.7. A part that is not usable
     * gives WORST_FACTOR.
     */
    private static double factor(HyperdriveCoreBlockEntity core, int slot, double best) {
        if (!core.partUsable(slot)) return WORST_FACTOR;
        double time = PartSpec.gradeOf(core.part(slot)).time();
        return 1.0 + (time - 1.0) * (1.0 - best) / (1.0 - PartSpec.Grade.OUTLAW.time());
    }

    /** Navicomputer: 0.5 (OUTLAW) to 1.5 (MAKESHIFT), 1.6 without one. 1.0 for a ship without core. */
    public static double plotFactor(ServerLevel level, LoadedServerShip ship) {
        HyperdriveCoreBlockEntity core = HyperdriveCore.blockEntity(level, ship);
        return core == null ? 1.0 : factor(core, HyperdriveCoreBlockEntity.SLOT_NAVICOMPUTER, BEST_PLOT);
    }

    /** Fuel regulator: 0.7 (OUTLAW) to 1.3 (MAKESHIFT), 1.6 without one. */
    public static double fuelFactor(HyperdriveCoreBlockEntity core) {
        return factor(core, HyperdriveCoreBlockEntity.SLOT_FUEL_REGULATOR, BEST_FUEL);
    }

    /** モチベーターの届く距離。使えないモチベーターでは0（跳躍は refusal が止める） */
    public static double range(HyperdriveCoreBlockEntity core) {
        if (!core.partUsable(HyperdriveCoreBlockEntity.SLOT_MOTIVATOR)) return 0.0;
        ItemStack motivator = core.part(HyperdriveCoreBlockEntity.SLOT_MOTIVATOR);
        return STANDARD_RANGE * PartSpec.gradeOf(motivator).effect();
    }

    /** A usable horizontal booster cuts the full cooldown to a third. */
    public static boolean hasBooster(ServerLevel level, LoadedServerShip ship) {
        HyperdriveCoreBlockEntity core = HyperdriveCore.blockEntity(level, ship);
        return core != null && core.partUsable(HyperdriveCoreBlockEntity.SLOT_HORIZONTAL_BOOSTER);
    }

    /**
     * 必須部品の欠品・破損と、行ったことのない次元への跳躍を断る。
     */
    @Nullable
    public static Component refusal(ServerLevel level, LoadedServerShip ship, boolean crossDim,
            ResourceKey<Level> dest, @Nullable ServerPlayer player) {
        HyperdriveCoreBlockEntity core = HyperdriveCore.blockEntity(level, ship);
        if (core == null) return Component.m_237115_("hyperdrive.refuse.no_core");
        // A missing part is told before a broken one, as NavConsoleMenu.condition ranks them.
        for (int slot : REQUIRED) {
            if (core.part(slot).m_41619_()) return missing(slot);
        }
        for (int slot : REQUIRED) {
            if (core.partBroken(slot)) return broken(slot);
        }
        // The route to another dimension is only known to someone who has been there.
        if (crossDim && !DimensionLog.knows(player, dest)) {
            return Component.m_237110_("hyperdrive.refuse.dimension_unknown", dest.m_135782_().toString());
        }
        return null;
    }

    /**
     * 冷却中の点火は熱い駆動に余分な負荷をかける (JumpSequencer の thermalBias)。
     * A weak motivator (a fifth or less left) does not take that load; outside the cooldown
     * ignition is never refused here.
     */
    @Nullable
    public static Component ignitionRefusal(ServerLevel level, LoadedServerShip ship, boolean coolingDown) {
        if (!coolingDown) return null;
        HyperdriveCoreBlockEntity core = HyperdriveCore.blockEntity(level, ship);
        if (core != null && core.partWeak(HyperdriveCoreBlockEntity.SLOT_MOTIVATOR)) {
            return Component.m_237115_("hyperdrive.refuse.motivator_cooling");
        }
        return null;
    }

    /** SPOOL needs the fuel regulator, ACCEL the motivator, still in place and whole. */
    @Nullable
    public static Component gate(ServerLevel level, LoadedServerShip ship, Gate gate) {
        HyperdriveCoreBlockEntity core = HyperdriveCore.blockEntity(level, ship);
        if (core == null) return Component.m_237115_("hyperdrive.refuse.no_core");
        int slot = gate == Gate.SPOOL
                ? HyperdriveCoreBlockEntity.SLOT_FUEL_REGULATOR : HyperdriveCoreBlockEntity.SLOT_MOTIVATOR;
        if (core.part(slot).m_41619_()) return missing(slot);
        if (core.partBroken(slot)) return broken(slot);
        return null;
    }

    /**
     * ジャンプ後の摩耗。Every part takes one point; the motivator carries the jump: one point per
     * 40 run-up ticks (at least one), per SPEC_PLOT_DISTANCE blocks and for a crossing, raised by
     * the thermal bias. wearPart scales each by the part's grade.
     *
     * @return true when this wear burnt the motivator out
     */
    public static boolean wear(HyperdriveCoreBlockEntity core, double distance, int accelTicks,
            boolean crossDim, double thermalBias) {
        for (int slot = 0; slot < HyperdriveCoreBlockEntity.PART_SLOTS; slot++) {
            if (slot != HyperdriveCoreBlockEntity.SLOT_MOTIVATOR) core.wearPart(slot, 1);
        }
        // Example: a 40-tick run-up over 25 000 blocks to another dimension gives 1 + 2 + 1 = 4,
        // and 6 when fired half-way through the cooldown.
        int load = Math.max(1, accelTicks / WEAR_ACCEL_TICKS)
                + (int) (distance / JumpSequencer.SPEC_PLOT_DISTANCE) + (crossDim ? 1 : 0);
        return core.wearPart(HyperdriveCoreBlockEntity.SLOT_MOTIVATOR,
                (int) Math.ceil(load * (1.0 + thermalBias)));
    }

    /** 乗り込まれた船のコアは全部品が傷む */
    public static void raidDamage(ServerLevel level, LoadedServerShip ship) {
        HyperdriveCoreBlockEntity core = HyperdriveCore.blockEntity(level, ship);
        if (core == null) return;
        for (int slot = 0; slot < HyperdriveCoreBlockEntity.PART_SLOTS; slot++) {
            core.wearPart(slot, RAID_WEAR);
        }
    }

    /**
     * 着地のずれ (ブロック)。A whole damper lands true and drifts with its wear, up to
     * WORST_SCATTER when it is missing or broken.
     */
    public static double scatterSpread(HyperdriveCoreBlockEntity core) {
        if (!core.partUsable(HyperdriveCoreBlockEntity.SLOT_ALLUVIAL_DAMPER)) return WORST_SCATTER;
        ItemStack damper = core.part(HyperdriveCoreBlockEntity.SLOT_ALLUVIAL_DAMPER);
        if (!damper.m_41763_()) return 0.0;
        return WORST_SCATTER * damper.m_41773_() / damper.m_41776_();
    }

    public static double worstScatter() {
        return WORST_SCATTER;
    }

    /** A horizontal offset within the spread, uniform over its disc; null when it lands true. */
    @Nullable
    public static double[] scatter(ServerLevel level, LoadedServerShip ship) {
        HyperdriveCoreBlockEntity core = HyperdriveCore.blockEntity(level, ship);
        if (core == null) return null;
        double spread = scatterSpread(core);
        if (spread <= 0.0) return null;
        RandomSource random = level.m_213780_();
        double angle = random.m_188500_() * Math.PI * 2.0;
        double radius = spread * Math.sqrt(random.m_188500_());
        return new double[] { Math.cos(angle) * radius, 0.0, Math.sin(angle) * radius };
    }

    /** 代わりの航路探しには使える航法コンピュータが要る */
    public static boolean canSearchRoutes(ServerLevel level, LoadedServerShip ship) {
        HyperdriveCoreBlockEntity core = HyperdriveCore.blockEntity(level, ship);
        return core != null && core.partUsable(HyperdriveCoreBlockEntity.SLOT_NAVICOMPUTER);
    }

    private static Component missing(int slot) {
        return Component.m_237110_("hyperdrive.refuse.part_missing", name(slot));
    }

    private static Component broken(int slot) {
        return Component.m_237110_("hyperdrive.refuse.part_broken", name(slot));
    }

    private static Component name(int slot) {
        return Component.m_237115_("item.hyperdrive." + NAMES[slot]);
    }
}
