package com.talvelix.hyperdrive.menu;

import com.talvelix.hyperdrive.blockentity.HyperdriveCoreBlockEntity;
import com.talvelix.hyperdrive.init.MenuInit;
import com.talvelix.hyperdrive.jump.JumpSequencer;
import com.talvelix.hyperdrive.network.PacketHandler;
import com.talvelix.hyperdrive.network.RepairStatePacket;
import com.talvelix.hyperdrive.progress.Advancements;
import com.talvelix.hyperdrive.ship.CoreParts;
import com.talvelix.hyperdrive.ship.Reach;
import com.talvelix.hyperdrive.ship.RepairSession;
import com.talvelix.hyperdrive.ship.Ships;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.items.SlotItemHandler;
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;
import org.valkyrienskies.core.api.ships.LoadedServerShip;

/**
 * The hyperdrive core's screen.
 *
 * <p>A single fuel slot and a column of five part slots (both hand-placed
 * {@link SlotItemHandler}s), then the player's inventory below.
 *
 * <p>{@link #spec} mirrors the core's fuel, reach, cost, plot time, scatter and
 * cooldown, and the <em>fill</em> values chart them as 0..100 gauges. The menu also
 * runs the part-repair puzzle on the server.
 */
public class CoreMenu extends AbstractContainerMenu {

    /** Indexes into the synced {@link ContainerData}. */
    public static final int DATA_FUEL = 0;
    /** Range in {@link #RANGE_STEP} steps, or {@link #RANGE_UNLIMITED}. */
    public static final int DATA_RANGE = 1;
    /** Fuel factor in percent. */
    public static final int DATA_FUEL_FACTOR = 2;
    /**
     * Plot time as sent to the screen; 0 when no ship manages the core.
     */
    public static final int DATA_PLOT_SECONDS = 3;
    /** Scatter spread in blocks. */
    public static final int DATA_SCATTER = 4;
    /** Full cooldown in seconds. */
    public static final int DATA_COOLDOWN_FULL = 5;
    /** Fill gauges, 0..100. */
    public static final int DATA_FILL_RANGE = 6;
    /**
     * Fuel gauge: a fuel factor of 1.6 reads empty and 0.7 reads full, e.g. 1.15 gives 50.
     */
    public static final int DATA_FILL_FUEL = 7;
    /**
     * Plot gauge: a plot factor of 1.6 reads empty and 0.5 full; 0 when no ship manages the core.
     */
    public static final int DATA_FILL_PLOT = 8;
    /**
     * Landing gauge: no scatter reads full and the worst scatter reads empty.
     */
    public static final int DATA_FILL_LANDING = 9;
    public static final int DATA_FILL_COOLDOWN = 10;
    /** One flag per part slot, in slot order: 1 when the part is not usable. */
    public static final int DATA_BROKEN_MOTIVATOR = 11;
    public static final int DATA_BROKEN_BOOSTER = 12;
    public static final int DATA_BROKEN_DAMPER = 13;
    public static final int DATA_BROKEN_NAVI = 14;
    public static final int DATA_BROKEN_REGULATOR = 15;
    /** 1 when at least one part has taken damage. */
    public static final int DATA_DAMAGED = 16;
    /**
     * Count of synced values; it must stay one past the last index, since both data sources are
     * sized by it.
     */
    public static final int DATA_COUNT = 17;
    /** Range value sent for cores with infinite reach. */
    public static final int RANGE_UNLIMITED = -1;
    /** Range is sent in steps of this many blocks. */
    public static final int RANGE_STEP = 10;
    private static final double BEST_RELIEF = 0.5;
    /** Screen layout. */
    public static final int PART_SLOT_X = 9;
    public static final int PART_SLOT_Y = 19;
    /**
     * Vertical pixels between part slots, so the fifth part slot sits at y = 19 + 4 * 18 = 91.
     */
    public static final int PART_SLOT_PITCH = 18;
    public static final int FUEL_SLOT_X = 174;
    public static final int FUEL_SLOT_Y = 111;
    public static final int INVENTORY_X = 19;
    public static final int INVENTORY_Y = 158;
    public static final int HOTBAR_Y = 216;

    /** The part slots shown, in column order. */
    public static final int[] SHOWN_PARTS = {0, 1, 2, 3, 4};

    public static final int PART_SLOT_INDEX = 1;
    private final ContainerData data;
    @Nullable private final ServerLevel serverLevel;
    @Nullable private final LoadedServerShip ship;
    @Nullable private final BlockPos corePos;
    @Nullable private final HyperdriveCoreBlockEntity core;
    private final net.minecraft.world.entity.player.Player owner;

    /**
     * Non-null only while this menu runs a puzzle; it locks the fuel and part slots and
     * shift-moves.
     */
    @Nullable private RepairSession repair;
    /** Earliest game time at which a new repair may start. */
    private long startAllowedAt;
    /**
     * Ticks between repair start presses, so a client cannot spam them.
     */
    private static final int START_COOLDOWN = 10;
    /**
     * Per menu instance, so each advancement is granted at most once per opened screen.
     */
    private boolean toldFuel;
    private boolean toldWorn;
    /**
     * Client side: the buffer is not read, and the local handlers and data are filled by syncing.
     * All server fields stay null, so repair calls do nothing here.
     */
    public CoreMenu(int containerId, Inventory inventory, FriendlyByteBuf ignored) {
        this(containerId, inventory, new ItemStackHandler(1), new ItemStackHandler(HyperdriveCoreBlockEntity.PART_SLOTS),
                new SimpleContainerData(DATA_COUNT), null, null, null, null);
    }
    /**
     * Slot order is fixed: fuel at 0, the five parts at 1..5, then 27 inventory slots and 9 hotbar
     * slots. Click locking and shift-moves count on the first 1 + SHOWN_PARTS.length slots being
     * the core's.
     */
    public CoreMenu(int containerId, Inventory inventory, ItemStackHandler fuel, ItemStackHandler parts,
                    ContainerData data, @Nullable ServerLevel serverLevel, @Nullable LoadedServerShip ship,
                    @Nullable BlockPos corePos, @Nullable HyperdriveCoreBlockEntity core) {
        super(MenuInit.HYPERDRIVE_CORE.get(), containerId);
        this.data = data;
        this.serverLevel = serverLevel;
        this.ship = ship;
        this.corePos = corePos;
        this.core = core;
        this.owner = inventory.f_35978_;

        // Added first so the fuel slot is menu slot 0.
        m_38897_(new SlotItemHandler(fuel, 0, FUEL_SLOT_X, FUEL_SLOT_Y));
        for (int row = 0; row < SHOWN_PARTS.length; row++) {
            m_38897_(new SlotItemHandler(parts, SHOWN_PARTS[row], PART_SLOT_X, PART_SLOT_Y + row * PART_SLOT_PITCH));
        }
        addPlayerInventory(inventory);
        m_38884_(data);
    }
    /**
     * Clamps the fraction to 0..1 and rounds to percent: 0.456 gives 46, -0.2 gives 0, 1.3 gives
     * 100.
     */
    private static int fill(double fraction) {
        return (int) Math.round(100.0 * Math.max(0.0, Math.min(1.0, fraction)));
    }
    private static int broken(HyperdriveCoreBlockEntity core, int part) {
        return core.partUsable(part) ? 0 : 1;
    }

    /** Builds the server-side menu, backed by the core's live values. */
    public static CoreMenu server(int containerId, Inventory inventory, ServerLevel level,
                                  HyperdriveCoreBlockEntity core) {
        BlockPos corePos = core.m_58899_();
        LoadedServerShip ship = Ships.managing(level, corePos);
        // Every read recomputes from the live core and ship; nothing is cached.
        ContainerData data = new ContainerData() {
            @Override
            public int m_6413_(int index) {
                return switch (index) {
                    case DATA_FUEL -> core.fuelCount();
                    case DATA_RANGE -> {
                        double range = CoreParts.range(core);
                        // Rounded to steps of ten blocks, e.g. 1234 blocks sends 123; infinite
                        // reach sends -1.
                        yield Double.isInfinite(range) ? RANGE_UNLIMITED : (int) Math.round(range / RANGE_STEP);
                    }
                    // Percent, e.g. a factor of 0.85 sends 85.
                    case DATA_FUEL_FACTOR -> (int) Math.round(CoreParts.fuelFactor(core) * 100);
                    case DATA_PLOT_SECONDS ->
                            ship == null ? 0 : JumpSequencer.referencePlotTicks(level, ship) / 2;
                    case DATA_SCATTER -> (int) Math.round(CoreParts.scatterSpread(core));
                    case DATA_COOLDOWN_FULL ->
                            ship == null ? 0 : JumpSequencer.fullCooldownTicks(level, ship) / 20;
                    case DATA_FILL_RANGE -> {
                        double range = CoreParts.range(core);
                        // 60000 blocks or more reads full, 30000 reads 50; infinite reach is
                        // always full.
                        yield Double.isInfinite(range) ? 100 : fill(range / 60000.0);
                    }
                    case DATA_FILL_FUEL -> fill((1.6 - CoreParts.fuelFactor(core)) / 0.9000000000000001);
                    case DATA_FILL_PLOT -> ship == null ? 0 : fill((1.6 - CoreParts.plotFactor(level, ship)) / 1.1);
                    case DATA_FILL_LANDING -> fill(1.0 - CoreParts.scatterSpread(core) / CoreParts.worstScatter());
                    // Shorter full cooldowns fill more: 90 s reads empty, 19 s full.
                    case DATA_FILL_COOLDOWN -> ship == null ? 0 :
                            // Ticks are cut to whole seconds before scaling: 1199 ticks is 59 s,
                            // (90 - 59) / 71 gives 44.
                            fill((90 - JumpSequencer.fullCooldownTicks(level, ship) / 20) / 71.0);
                    case DATA_BROKEN_MOTIVATOR -> broken(core, HyperdriveCoreBlockEntity.SLOT_MOTIVATOR);
                    case DATA_BROKEN_BOOSTER -> broken(core, HyperdriveCoreBlockEntity.SLOT_HORIZONTAL_BOOSTER);
                    case DATA_BROKEN_DAMPER -> broken(core, HyperdriveCoreBlockEntity.SLOT_ALLUVIAL_DAMPER);
                    case DATA_BROKEN_NAVI -> broken(core, HyperdriveCoreBlockEntity.SLOT_NAVICOMPUTER);
                    case DATA_BROKEN_REGULATOR -> broken(core, HyperdriveCoreBlockEntity.SLOT_FUEL_REGULATOR);
                    case DATA_DAMAGED -> damagedIn(core) ? 1 : 0;
                    // Unknown indexes read 0.
                    default -> 0;
                };
            }
            // Writes from the client are ignored.
            @Override public void m_8050_(int index, int value) { /* Server-authoritative; the screen is read-only. */ }
            @Override public int m_6499_() { return DATA_COUNT; }
        };
        return new CoreMenu(containerId, inventory, core.getFuel(), core.getParts(), data,
                level, ship, corePos, core);
    }
    /**
     * Starts the repair puzzle for this menu's player. It quietly does nothing on the client,
     * while a session runs, or within START_COOLDOWN ticks of the last press.
     */
    public void beginRepair() {
        if (serverLevel == null || core == null || repair != null) return;
        long now = serverLevel.m_46467_();
        if (now < startAllowedAt) return;
        // Set before the refusal checks, so refused presses also wait out the cooldown.
        startAllowedAt = now + START_COOLDOWN;
        // No repair while the ship is jumping or plotting.
        if (ship != null && (JumpSequencer.isJumping(ship) || JumpSequencer.isPlotting(ship))) {
            refuse((byte) 1);
            return;
        }
        if (!damaged()) {
            refuse((byte) 2);
            return;
        }
        // One puzzle per core: if another player holds it, only the presser is told.
        if (!core.claimRepair(owner.m_20148_())) {
            // The same result as a jump or plot in progress.
            refuse((byte) 1);
            return;
        }
        // The session begins only after the claim succeeds; every end path must release that claim
        // again.
        repair = RepairSession.begin(core, serverLevel.m_213780_(), owner);
        send(new RepairStatePacket((byte) 1, f_38840_, (byte) 0, repair.puzzle()));
    }
    /**
     * Reads through the data, so the server sees the live state and the client the last synced
     * flag.
     */
    public boolean damaged() {
        return data.m_6413_(DATA_DAMAGED) != 0;
    }
    private static boolean damagedIn(HyperdriveCoreBlockEntity core) {
        for (int slot = 0; slot < HyperdriveCoreBlockEntity.PART_SLOTS; slot++) {
            net.minecraft.world.item.ItemStack part = core.part(slot);
            if (!part.m_41619_() && part.m_41763_() && part.m_41773_() > 0)
                return true;
        }
        return false;
    }
    /**
     * Applies one puzzle move. A false result from act leaves the session running; true ends it as
     * repaired.
     */
    public void actRepair(int stage, int step) {
        if (repair == null || serverLevel == null) return;
        // A jump or plot that started while the screen was open ends the session.
        if (core == null || !repair.isFor(core)
                || (ship != null && (JumpSequencer.isJumping(ship) || JumpSequencer.isPlotting(ship)))) {
            abortRepair();
            return;
        }
        if (!repair.act(stage, step)) return;
        // Cleared directly rather than through abortRepair, so no idle packet goes out before the
        // done packet.
        repair = null;
        release();
        if (owner instanceof ServerPlayer player) Advancements.grant(player, "repair");
        send(RepairStatePacket.done(f_38840_));
    }
    public void abortRepair() {
        // Releases this player's claim even when no session runs here, since closing the menu also
        // calls this; the idle packet goes out only when a session is ended.
        release();
        if (repair == null) return;
        repair = null;
        refuse((byte) 0);
    }
    private void release() {
        if (core != null) core.releaseRepair(owner.m_20148_());
    }
    @Override
    public void m_38946_() {
        super.m_38946_();
        // The first fuel and the first worn part are granted once per open menu.
        if (core != null && owner instanceof ServerPlayer sp) {
            if (!toldFuel && core.fuelCount() > 0) {
                toldFuel = true;
                Advancements.grant(sp, "fuel");
            }
            // Only a wear grade of 2 or more counts as worn.
            if (!toldWorn && core.wearGrade() >= HyperdriveCoreBlockEntity.WEAR_CRITICAL) {
                toldWorn = true;
                Advancements.grant(sp, "worn");
            }
        }
        if (repair == null || serverLevel == null) return;
        // The session also ends once no part is damaged any more.
        if (core == null || !repair.isFor(core) || !damaged()
                || (ship != null && (JumpSequencer.isJumping(ship) || JumpSequencer.isPlotting(ship)))) {
            abortRepair();
        }
    }
    // ---- Repair sync seam (server-authoritative, player-targeted) ------------------
    /** Tells the player the repair is idle, with the reason it was refused or ended. */
    private void refuse(byte result) {
        send(RepairStatePacket.idle(f_38840_, result));
    }
    private void send(RepairStatePacket packet) {
        // Non-server players are skipped, so a client-side menu never sends.
        if (owner instanceof ServerPlayer target)
            PacketHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> target), packet);
    }
    @Override
    public void m_150399_(int slotId, int button, ClickType clickType, Player player) {
        // The fuel and part slots are locked while a repair is running.
        if (repair != null && slotId >= 0 && slotId < 1 + SHOWN_PARTS.length) return;
        super.m_150399_(slotId, button, clickType, player);
    }
    @Override
    public void m_6877_(Player player) {
        // Closing always ends any session and frees the claim.
        super.m_6877_(player);
        abortRepair();
    }
    // ---- AbstractContainerMenu -----------------------------------------------------

    /** The raw synced data value at the given index. */
    public int spec(int which) {
        return data.m_6413_(which);
    }
    public int fuelCount() {
        return data.m_6413_(DATA_FUEL);
    }
    @Override
    public boolean m_6875_(Player player) {
        // A core for which m_58901_ holds closes the menu before reach is checked.
        if (core != null && core.m_58901_()) return false;
        return Reach.holds(player, serverLevel, ship, corePos);
    }
    @Override
    public ItemStack m_7648_(Player player, int index) {
        if (repair != null) return ItemStack.f_41583_; // No shift-moves during a repair.
        Slot slot = this.f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack copy = stack.m_41777_();
        // Here 6: slots 0..5 belong to the core, and everything from 6 on is the player's.
        int machine = 1 + SHOWN_PARTS.length;
        if (index < machine) {
            if (!m_38903_(stack, machine, this.f_38839_.size(), true)) return ItemStack.f_41583_;
        } else if (!m_38903_(stack, 0, machine, false)) {
            return ItemStack.f_41583_;
        }
        if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_); else slot.m_6654_();
        return copy;
    }
    /**
     * Main inventory rows take inventory indexes 9..35 as menu slots 6..32, then the hotbar's 0..8
     * as menu slots 33..41.
     */
    private void addPlayerInventory(Inventory inventory) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                m_38897_(new Slot(inventory, column + row * 9 + 9,
                        INVENTORY_X + column * 18, INVENTORY_Y + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            m_38897_(new Slot(inventory, column, INVENTORY_X + column * 18, HOTBAR_Y));
        }
    }
}
