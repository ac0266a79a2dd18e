package com.talvelix.hyperdrive.menu;

import com.talvelix.hyperdrive.blockentity.DistributorBlockEntity;
import com.talvelix.hyperdrive.init.MenuInit;
import com.talvelix.hyperdrive.ship.BoostTicker;
import com.talvelix.hyperdrive.ship.HyperdriveAttachment;
import com.talvelix.hyperdrive.ship.Reach;
import com.talvelix.hyperdrive.ship.Ships;
import com.talvelix.hyperdrive.ship.Trim;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.valkyrienskies.core.api.ships.LoadedServerShip;

// Distributor menu: the ship's trim values and boost state, synced through
// a ContainerData. The screen changes the trim through adjust() and the
// boost through toggleBoost().
public class DistributorMenu extends AbstractContainerMenu {

    public static final int DATA_ACCEL = 0;
    public static final int DATA_BRAKE = 1;
    public static final int DATA_CRUISE = 2;
    public static final int DATA_BUDGET = 3;
    public static final int DATA_BOOST = 4;
    /** Boost state values carried in DATA_BOOST. */
    public static final int BOOST_OFF = 0;
    public static final int BOOST_ON = 1;
    public static final int BOOST_ABSENT = 2;
    /**
     * DATA_COUNT sizes the client's SimpleContainerData, so it must stay greater than every DATA_
     * index above. DATA_AXIS_MAX is 5, so the count is 6.
     */
    public static final int DATA_AXIS_MAX = 5;
    public static final int DATA_COUNT = 6;

    private final ContainerData data;
    private final long shipId;
    private final ServerLevel serverLevel;
    @Nullable
    private final BlockPos anchor;

    // Client-side constructor: the ship id comes from the buffer.
    public DistributorMenu(int id, Inventory inventory, FriendlyByteBuf buf) {
        // Exactly one long is read, so the server must write the ship id first. Level and anchor
        // stay null, which turns adjust and toggleBoost into no-ops here.
        this(id, buf.readLong(), new SimpleContainerData(DATA_COUNT), null, null);
    }

    // Shared constructor. The client passes a SimpleContainerData and
    // a null serverLevel.
    public DistributorMenu(int id, long shipId, ContainerData data, ServerLevel serverLevel,
            @Nullable BlockPos anchor) {
        super(MenuInit.DISTRIBUTOR.get(), id);
        this.shipId = shipId;
        this.data = data;
        this.serverLevel = serverLevel;
        this.anchor = anchor;
        // Runs after every field is set. Until the first sync, the client's slots read as zero.
        m_38884_(data);
    }

    public int value(int index) {
        return data.m_6413_(index);
    }

    // C2S trim change, folded through Trim.with so it stays within the
    // budget and per-axis cap for the ship's boost blocks.
    public void adjust(int axis, int delta) {
        // Only the server copy acts. A missing ship or attachment drops the request without a
        // reply.
        if (serverLevel == null) {
            return;
        }
        LoadedServerShip ship = Ships.byId(serverLevel, shipId);
        if (ship == null) {
            return;
        }
        HyperdriveAttachment state = ship.getAttachment(HyperdriveAttachment.class);
        if (state == null) {
            return;
        }
        int blocks = state.getBoostBlocks();
        Trim next = state.getTrim().with(axis, delta, Trim.budget(blocks), Trim.perAxisMax(blocks));
        state.setTrim(next);
        // The slots are written after setTrim, so the synced values match the stored trim.
        data.m_8050_(DATA_ACCEL, next.accel());
        data.m_8050_(DATA_BRAKE, next.brake());
        data.m_8050_(DATA_CRUISE, next.cruise());
        DistributorBlockEntity.onTrimChanged(serverLevel, shipId, next, blocks);
    }

    // Current boost state for the button's greyed / label treatment.
    public int boostState() {
        return data.m_6413_(DATA_BOOST);
    }

    // C2S on/off toggle; ignored when the ship has no boost blocks.
    public void toggleBoost() {
        if (serverLevel == null) {
            return;
        }
        LoadedServerShip ship = Ships.byId(serverLevel, shipId);
        if (ship == null) {
            return;
        }
        HyperdriveAttachment state = ship.getAttachment(HyperdriveAttachment.class);
        if (state == null || state.getBoostBlocks() <= 0) {
            return;
        }
        state.setBoostEnabled(!state.isBoostEnabled());
        // The flag is read back after the flip, so announce runs only when boost is now on and
        // silence only when it is now off.
        if (state.isBoostEnabled()) {
            BoostTicker.announce(serverLevel, ship, state);
        } else {
            BoostTicker.silence(serverLevel, ship, state);
        }
        DistributorBlockEntity.onBoostChanged(serverLevel, shipId, state.isBoostEnabled());
    }

    // Minimal quick-move: trim values are not item slots, so shift-
    // clicking has no meaning here.
    @Override
    public @NotNull ItemStack m_7648_(@NotNull Player player, int slot) {
        return ItemStack.f_41583_;
    }

    @Override
    public boolean m_6875_(@NotNull Player player) {
        // The client copy never closes itself. On the server, a ship that can no longer be found
        // closes the menu.
        if (serverLevel == null) {
            return true;
        }
        LoadedServerShip ship = Ships.byId(serverLevel, shipId);
        if (ship == null) {
            return false;
        }
        return Reach.holds(player, serverLevel, ship, anchor);
    }
}
