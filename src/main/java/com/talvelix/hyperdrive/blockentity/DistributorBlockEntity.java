/*
 * Keeps a per-block copy of a ship's speed trim (accel, brake, cruise), per-axis ceiling and boost
 * flag so clients can display them. Server-side instances join a weak static set when loaded and
 * leave it when removed. When a ship's trim or boost changes, onTrimChanged and onBoostChanged
 * scan that set for distributors on the same ship and level, update them and send a block update
 * only when something changed. The update tag first refreshes the values from the ship's
 * HyperdriveAttachment, and saving, loading and syncing share one set of keys.
 */
package com.talvelix.hyperdrive.blockentity;

import com.talvelix.hyperdrive.init.BlockEntityInit;
import com.talvelix.hyperdrive.ship.HyperdriveAttachment;
import com.talvelix.hyperdrive.ship.Ships;
import com.talvelix.hyperdrive.ship.Trim;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.valkyrienskies.core.api.ships.LoadedServerShip;

/**
 * Holds a ship's speed trim, per-axis ceiling and boost state for display.
 * <p>Values are pushed by the static helpers and pulled from the ship's
 * {@link HyperdriveAttachment} when the update tag is built.
 */
public class DistributorBlockEntity extends BlockEntity {

    /** Every loaded server-side distributor, looked up when a ship's trim or boost changes. */
    private static final Set<DistributorBlockEntity> LOADED =
            Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * These defaults hold until the first push, pull or load; the ceiling starts at the value for
     * zero boost blocks.
     */
    private int accel = Trim.DEFAULT.accel();
    private int brake = Trim.DEFAULT.brake();
    private int cruise = Trim.DEFAULT.cruise();
    private boolean boost;
    private int axisMax = Trim.perAxisMax(0);

    public DistributorBlockEntity(final BlockPos pos, final BlockState state) {
        super(BlockEntityInit.DISTRIBUTOR.get(), pos, state);
    }

    public int accel() {
        return this.accel;
    }

    public int brake() {
        return this.brake;
    }

    public boolean boost() {
        return this.boost;
    }

    /** Per-axis ceiling, at least 1. */
    public int axisMax() {
        // Clamped so a stored zero or negative ceiling still reads as 1.
        return Math.max(1, this.axisMax);
    }

    /** Cruise cap. */
    public int cruise() {
        return this.cruise;
    }

    /** Sum of the three caps, at least 1. */
    public int budget() {
        // With accel 2, brake 1 and cruise 3 this gives 6; all zeros give 1 rather than 0.
        return Math.max(1, this.accel + this.brake + this.cruise);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Only server instances are tracked, since the level's client-side flag is checked and the
        // push helpers run against a ServerLevel.
        if (this.f_58857_ != null && !this.f_58857_.f_46443_) {
            LOADED.add(this);
        }
    }

    @Override
    public void m_7651_() {
        // Removed before super so a pending push can no longer reach a removed block entity; the
        // weak map alone would drop it only once nothing else references it.
        LOADED.remove(this);
        super.m_7651_();
    }

    /** Pushes a ship's new trim and axis ceiling to its loaded distributors. */
    public static void onTrimChanged(final ServerLevel level, final long shipId, final Trim trim,
                                     final int blocks) {
        // Iterates a copy so loads or removals during the loop cannot change the set being walked.
        for (final DistributorBlockEntity be : Set.copyOf(LOADED)) {
            // Cheap checks for removed entities and other levels run before the ship lookup.
            if (be.m_58901_() || be.f_58857_ != level) continue;
            final LoadedServerShip ship = com.talvelix.hyperdrive.ship.Ships.managing(level, be.m_58899_());
            if (ship != null && ship.getId() == shipId) {
                // The ceiling is derived from the ship's boost block count, the same way pull
                // derives it from the attachment.
                be.apply(trim, Trim.perAxisMax(blocks));
            }
        }
    }

    /** Pushes a ship's boost state to its loaded distributors. */
    public static void onBoostChanged(final ServerLevel level, final long shipId, final boolean enabled) {
        for (final DistributorBlockEntity be : Set.copyOf(LOADED)) {
            if (be.m_58901_() || be.f_58857_ != level) continue;
            final LoadedServerShip ship =
                    com.talvelix.hyperdrive.ship.Ships.managing(level, be.m_58899_());
            if (ship != null && ship.getId() == shipId) be.applyBoost(enabled);
        }
    }

    private void applyBoost(final boolean enabled) {
        // An unchanged state returns early, so repeated pushes cause no save marking and no block
        // update.
        if (this.boost == enabled) return;
        this.boost = enabled;
        m_6596_();
        if (this.f_58857_ != null) {
            // Flag 3 notifies neighbours and sends the change to clients, which receive the packet
            // built by m_58483_.
            this.f_58857_.m_7260_(this.m_58899_(), this.m_58900_(), this.m_58900_(), 3);
        }
    }

    /** Applies a trim (accel/brake/cruise) and axis ceiling, syncing only on change. */
    private void apply(final Trim trim, final int max) {
        if (this.accel == trim.accel() && this.brake == trim.brake() && this.cruise == trim.cruise()
                && this.axisMax == max) {
            return;
        }
        this.accel = trim.accel();
        this.brake = trim.brake();
        this.cruise = trim.cruise();
        this.axisMax = max;
        m_6596_();
        if (this.f_58857_ != null) {
            this.f_58857_.m_7260_(this.m_58899_(), this.m_58900_(), this.m_58900_(), 3);
        }
    }

    /**
     * Refreshes the cached values from the managing ship's attachment, server side only.
     */
    private void pull() {
        // Clients skip this and rely on the values in the tag they receive.
        if (this.f_58857_ == null || this.f_58857_.f_46443_) return;
        final LoadedServerShip ship = Ships.managing((ServerLevel) this.f_58857_, this.m_58899_());
        if (ship == null) return;
        final HyperdriveAttachment state = ship.getAttachment(HyperdriveAttachment.class);
        // Without a managing ship or an attachment, the cached values stay as they were.
        if (state == null) return;
        final Trim trim = state.getTrim();
        this.accel = trim.accel();
        this.brake = trim.brake();
        this.cruise = trim.cruise();
        this.axisMax = Trim.perAxisMax(state.getBoostBlocks());
        // Boost reads as on only with at least one boost block and boost enabled; enabled with 0
        // blocks reads as off.
        this.boost = state.getBoostBlocks() > 0 && state.isBoostEnabled();
    }

    @Override
    public CompoundTag m_5995_() {
        // Pulled first so a client gets the ship's current values, not just whatever was last
        // pushed.
        pull();
        final CompoundTag tag = super.m_5995_();
        write(tag);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    protected void m_183515_(final CompoundTag tag) {
        super.m_183515_(tag);
        write(tag);
    }

    @Override
    public void m_142466_(final CompoundTag tag) {
        super.m_142466_(tag);
        // A tag without Accel leaves every field unchanged; AxisMax is optional on its own and
        // falls back to the zero-block ceiling.
        if (tag.m_128441_("Accel")) {
            this.accel = tag.m_128451_("Accel");
            this.brake = tag.m_128451_("Brake");
            this.cruise = tag.m_128451_("Cruise");
            this.boost = tag.m_128471_("Boost");
            this.axisMax = tag.m_128441_("AxisMax")
                    ? tag.m_128451_("AxisMax") : Trim.perAxisMax(0);
        }
    }

    private void write(final CompoundTag tag) {
        // Used by both the save and the update tag, so m_142466_ reads the same keys from either.
        tag.m_128405_("AxisMax", this.axisMax);
        tag.m_128405_("Accel", this.accel);
        tag.m_128405_("Brake", this.brake);
        tag.m_128405_("Cruise", this.cruise);
        tag.m_128379_("Boost", this.boost);
    }
}
