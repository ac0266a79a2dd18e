// Stand-in for Forge 1.20.1 net.minecraftforge.items.ItemStackHandler (host): a fixed row of item slots, saved to NBT.
package net.minecraftforge.items;

import java.util.Arrays;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

/**
 * Keeps slots in a plain array and checks no slot index, so a bad index throws
 * ArrayIndexOutOfBoundsException, unlike Forge, which throws a RuntimeException naming the valid
 * range.
 */
public class ItemStackHandler implements IItemHandlerModifiable {
    private ItemStack[] stacks;

    public ItemStackHandler() {
        this(1);
    }

    public ItemStackHandler(int size) {
        stacks = empty(size);
    }

    private static ItemStack[] empty(int size) {
        ItemStack[] out = new ItemStack[size];
        Arrays.fill(out, ItemStack.f_41583_);
        return out;
    }

    private static ItemStack sized(ItemStack stack, int count) {
        ItemStack out = stack.m_41777_();
        out.setCount(count);
        return out;
    }

    @Override
    public void setStackInSlot(int slot, ItemStack stack) {
        stacks[slot] = stack;
        onContentsChanged(slot);
    }

    @Override
    public int getSlots() {
        return stacks.length;
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return stacks[slot];
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.m_41619_() || !isItemValid(slot, stack)) return stack;
        ItemStack existing = stacks[slot];
        int room = Math.min(getSlotLimit(slot), stack.getMaxStackSize());
        if (!existing.m_41619_()) {
            if (!ItemStack.isSameItemSameTags(stack, existing)) return stack;
            room -= existing.m_41613_();
        }
        if (room <= 0) return stack;
        int moved = Math.min(room, stack.m_41613_());
        if (!simulate) {
            // Stores a copy even when the whole stack fits, while Forge stores the passed stack
            // itself in an empty slot.
            if (existing.m_41619_()) stacks[slot] = sized(stack, moved);
            else existing.grow(moved);
            onContentsChanged(slot);
        }
        return moved == stack.m_41613_() ? ItemStack.f_41583_ : sized(stack, stack.m_41613_() - moved);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack existing = stacks[slot];
        if (amount <= 0 || existing.m_41619_()) return ItemStack.f_41583_;
        int taken = Math.min(amount, Math.min(existing.m_41613_(), existing.getMaxStackSize()));
        if (!simulate) {
            stacks[slot] = taken == existing.m_41613_() ? ItemStack.f_41583_ : sized(existing, existing.m_41613_() - taken);
            onContentsChanged(slot);
        }
        return sized(existing, taken);
    }

    @Override
    public int getSlotLimit(int slot) {
        return 64;
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        return true;
    }

    public CompoundTag serializeNBT() {
        ListTag items = new ListTag();
        for (int i = 0; i < stacks.length; i++) {
            if (stacks[i].m_41619_()) continue;
            CompoundTag item = new CompoundTag();
            item.m_128405_("Slot", i);
            items.add(stacks[i].save(item));
        }
        CompoundTag nbt = new CompoundTag();
        nbt.m_128365_("Items", items);
        nbt.m_128405_("Size", stacks.length);
        return nbt;
    }

    public void deserializeNBT(CompoundTag nbt) {
        // Calls no onLoad hook after reading, as Forge's ItemStackHandler does.
        stacks = empty(nbt.m_128441_("Size") ? nbt.m_128451_("Size") : stacks.length);
        ListTag items = nbt.m_128437_("Items", 10);
        for (int i = 0; i < items.size(); i++) {
            CompoundTag item = items.m_128728_(i);
            int slot = item.m_128451_("Slot");
            if (slot >= 0 && slot < stacks.length) stacks[slot] = ItemStack.of(item);
        }
    }

    protected void onContentsChanged(int slot) {
    }
}
