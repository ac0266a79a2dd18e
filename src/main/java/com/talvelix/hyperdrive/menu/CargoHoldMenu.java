/*
 * Lays out a hold's cells above the player's inventory and lets only contract cargo enter a cell
 * when the hold's total volume stays within capacity. The server builds it with the real handler,
 * level, ship and covered holds. The client builds it from the opening packet with an empty
 * handler of the same size, no level, no ship and no holds. Shift-clicks move stacks between the
 * hold cells (the first slots) and the player slots (the rest). The menu stays valid only while no
 * covered hold is removed and the opened block remains in reach.
 */
package com.talvelix.hyperdrive.menu;

import com.talvelix.hyperdrive.courier.Contract;
import com.talvelix.hyperdrive.init.MenuInit;
import com.talvelix.hyperdrive.item.CargoItem;
import com.talvelix.hyperdrive.ship.Reach;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandlerModifiable;
import net.minecraftforge.items.SlotItemHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.valkyrienskies.core.api.ships.LoadedServerShip;

/**
 * Opening onto a hold: its cells on top, your own rows below. The cells are
 * bounded by the volume they hold.
 */
public class CargoHoldMenu extends AbstractContainerMenu {

    public static final int COLUMNS = 9;
    public static final int GRID_X = 8;
    public static final int GRID_Y = 40;

    private final IItemHandlerModifiable room;
    private final int capacity;
    private final BlockPos opened;
    private final java.util.List<com.talvelix.hyperdrive.blockentity.CargoHoldBlockEntity> holds;
    private final @Nullable ServerLevel serverLevel;
    private final @Nullable LoadedServerShip ship;

    public CargoHoldMenu(int id, Inventory inventory, FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the packet must carry the slot count, then
        // the capacity, then the position, in that order. The client has an empty holds list, so
        // covers() is always false there.
        this(id, inventory, new net.minecraftforge.items.ItemStackHandler(buf.m_130242_()),
                buf.m_130242_(), buf.m_130135_(), null, null, java.util.List.of());
    }

    public CargoHoldMenu(int id, Inventory inventory, IItemHandlerModifiable room, int capacity,
                         BlockPos opened, @Nullable ServerLevel serverLevel,
                         @Nullable LoadedServerShip ship,
                         java.util.List<com.talvelix.hyperdrive.blockentity.CargoHoldBlockEntity> holds) {
        super(MenuInit.CARGO_HOLD.get(), id);
        this.opened = opened;
        this.room = room;
        this.capacity = capacity;
        this.serverLevel = serverLevel;
        this.ship = ship;
        this.holds = holds;

        // One cargo per cell, laid out in rows of COLUMNS.
        for (int i = 0; i < room.getSlots(); i++) {
            final int index = i;
            // Cell positions run 18 px apart; cell 10 sits in column 1, row 1, at x 26, y 58.
            m_38897_(new SlotItemHandler(room, i, GRID_X + (i % COLUMNS) * 18, GRID_Y + (i / COLUMNS) * 18) {
                @Override
                public int m_6641_() {
                    // One item per cell, so each cargo takes a cell of its own.
                    return 1;
                }

                @Override
                public boolean m_5857_(@NotNull ItemStack stack) {
                    // A cargo only enters a hold with room for it.
                    Contract contract = CargoItem.contract(stack);
                    // A stack with no contract is always refused. With capacity 64 and usedIn
                    // giving 40, a volume of 24 fits exactly (64 ≤ 64) and 25 is refused. The
                    // cell's own index is passed, while used() passes -1.
                    return contract != null
                            && com.talvelix.hyperdrive.blockentity.CargoHoldBlockEntity.usedIn(room, index)
                            + com.talvelix.hyperdrive.blockentity.CargoHoldBlockEntity.volume(contract) <= capacity;
                }
            });
        }

        // The player rows start 12 px below the last hold row: with 20 cells, rows() is 3 and
        // playerY is 40 + 54 + 12 = 106. The hotbar sits 58 px lower.
        int playerY = GRID_Y + rows() * 18 + 12;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory slots 9 to 35 form the three main rows; slots 0 to 8 follow as the
                // hotbar.
                m_38897_(new Slot(inventory, col + row * 9 + 9, GRID_X + col * 18, playerY + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            m_38897_(new Slot(inventory, col, GRID_X + col * 18, playerY + 58));
        }
    }

    public int rows() {
        // Rounds up and never drops below one row: 20 cells give (20 + 8) / 9 = 3, and 0 cells
        // still give 1.
        return Math.max(1, (room.getSlots() + COLUMNS - 1) / COLUMNS);
    }

    public int capacity() {
        return capacity;
    }

    public int slotCount() {
        return room.getSlots();
    }

    public int used() {
        return com.talvelix.hyperdrive.blockentity.CargoHoldBlockEntity.usedIn(room, -1);
    }

    @Override
    public @NotNull ItemStack m_7648_(@NotNull Player player, int index) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) {
            return ItemStack.f_41583_;
        }
        ItemStack stack = slot.m_7993_();
        ItemStack copy = stack.m_41777_();
        int roomSlots = room.getSlots();
        // Hold cells come first in the slot list. A stack from a cell goes to the player range
        // (roomSlots to the end, with the flag true). A stack from the player goes to the cells (0
        // to roomSlots), where each cell's own limits apply.
        if (index < roomSlots) {
            if (!m_38903_(stack, roomSlots, f_38839_.size(), true)) {
                return ItemStack.f_41583_;
            }
        } else if (!m_38903_(stack, 0, roomSlots, false)) {
            return ItemStack.f_41583_;
        }
        // A fully moved stack leaves the slot emptied; a partly moved one only marks the slot
        // changed. The copy of the original stack is returned either way.
        if (stack.m_41619_()) {
            slot.m_5852_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }
        return copy;
    }

    /** True when the block at pos is one of the holds this menu covers. */
    public boolean covers(BlockPos pos) {
        // A linear scan over the covered holds, matched by block position.
        for (var hold : holds) {
            if (hold.m_58899_().equals(pos)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean m_6875_(@NotNull Player player) {
        // Closes once any covered hold is removed; otherwise the opened block must stay in reach.
        for (var hold : holds) {
            if (hold.m_58901_()) {
                return false;
            }
        }
        return Reach.holds(player, serverLevel, ship, opened);
    }
}
