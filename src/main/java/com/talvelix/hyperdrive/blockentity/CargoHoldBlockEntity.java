package com.talvelix.hyperdrive.blockentity;

import com.talvelix.hyperdrive.courier.CargoHolds;
import com.talvelix.hyperdrive.courier.Contract;
import com.talvelix.hyperdrive.init.BlockEntityInit;
import com.talvelix.hyperdrive.item.CargoItem;
import com.talvelix.hyperdrive.ship.Ships;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;
import org.valkyrienskies.core.api.ships.LoadedServerShip;

/**
 * Block entity holding courier cargo items.
 */
public class CargoHoldBlockEntity extends BlockEntity {

    /**
     * Slots in the cargo hold.
     */
    private static final int SLOTS = 2;

    /**
     * Volume this hold can take.
     */
    public static final int CAPACITY = 4;

    /**
     * Every insert through this handler is checked by accepts(), so the capacity rules also hold
     * for automated insertion. Any change calls m_6596_ on the enclosing block entity.
     */
    private final ItemStackHandler cargo = new ItemStackHandler(SLOTS) {
        @Override
        public boolean isItemValid(final int slot, final @NotNull ItemStack stack) {
            return CargoHoldBlockEntity.this.accepts(slot, stack);
        }

        @Override
        protected void onContentsChanged(final int slot) {
            CargoHoldBlockEntity.this.m_6596_();
        }
    };

    public CargoHoldBlockEntity(final BlockPos pos, final BlockState state) {
        super(BlockEntityInit.CARGO_HOLD.get(), pos, state);
    }

    public ItemStackHandler getCargo() {
        return this.cargo;
    }

    /**
     * Whether this slot will take this cargo item: the item is a known contract and its volume
     * fits in what's left of capacity. The free space is that of all the ship's holds when this
     * hold sits on a ship; otherwise it's just this block's.
     * An empty or foreign stack is refused outright.
     */
    public boolean accepts(final int slot, final ItemStack stack) {
        final Contract contract = CargoItem.contract(stack);
        if (contract == null) {
            return false;
        }
        // The ship branch ignores the slot argument and compares against the pooled free space of
        // every hold CargoHolds finds for the ship.
        if (this.f_58857_ instanceof final ServerLevel level) {
            final LoadedServerShip ship = Ships.managing(level, this.f_58858_);
            if (ship != null) {
                final List<CargoHoldBlockEntity> holds = CargoHolds.find(level, ship);
                return CargoHolds.free(holds) >= volume(contract);
            }
        }
        // The tested slot is left out so the item it holds now is not counted as well. Example:
        // the other slot holds a MID contract (2). A FAR (4) makes 6 > 4 and is refused; another
        // MID makes 4 and is accepted.
        return used(slot) + volume(contract) <= CAPACITY;
    }

    /**
     * Volume tied up in this hold's contract items, leaving out the slot being tested.
     */
    public int used(final int except) {
        return usedIn(this.cargo, except);
    }

    /**
     * Volume tied up in this hold.
     */
    public int used() {
        return usedIn(this.cargo, -1);
    }

    /**
     * Volume of the contract items in {@code cargo}, leaving out one slot.
     */
    public static int usedIn(final IItemHandler cargo, final int except) {
        int total = 0;
        for (int slot = 0; slot < cargo.getSlots(); slot++) {
            // An index of -1 matches no slot, which is how used() counts every slot.
            if (slot == except) {
                continue;
            }
            // Each slot counts once, whatever its stack size.
            final Contract contract = CargoItem.contract(cargo.getStackInSlot(slot));
            if (contract != null) {
                total += volume(contract);
            }
        }
        return total;
    }

    /**
     * Volume this contract occupies. Official contracts are graded by their band; unofficial
     * ones take 1, or 2 for the deep band.
     */
    public static int volume(final Contract contract) {
        // Unofficial DEEP costs 2, whereas official DEEP costs 8, the most of any band.
        if (contract.unofficial()) {
            return contract.band() == Contract.Band.DEEP ? 2 : 1;
        }
        // This switch has no default, so a new Band value will not compile until it gets a volume
        // here.
        return switch (contract.band()) {
            case ERRAND, NEAR -> 1;
            case MID -> 2;
            case FAR -> 4;
            case CROSS -> 6;
            case DEEP -> 8;
        };
    }

    @Override
    protected void m_183515_(final @NotNull CompoundTag tag) {
        super.m_183515_(tag);
        // The "Cargo" key must match the one read in m_142466_.
        tag.m_128365_("Cargo", this.cargo.serializeNBT());
    }

    @Override
    public void m_142466_(final @NotNull CompoundTag tag) {
        super.m_142466_(tag);
        this.cargo.deserializeNBT(tag.m_128469_("Cargo"));
    }
}
