// Stand-in for Forge 1.20.1 net.minecraftforge.items.IItemHandler (host): an inventory of item slots with insert and extract rules.
package net.minecraftforge.items;

import net.minecraft.world.item.ItemStack;

public interface IItemHandler {
    int getSlots();

    ItemStack getStackInSlot(int slot);

    /** Puts what fits of the stack into the slot and returns the rest; simulate leaves the slot as it is. */
    ItemStack insertItem(int slot, ItemStack stack, boolean simulate);

    /** Takes up to amount out of the slot; simulate leaves the slot as it is. */
    ItemStack extractItem(int slot, int amount, boolean simulate);

    int getSlotLimit(int slot);

    boolean isItemValid(int slot, ItemStack stack);
}
