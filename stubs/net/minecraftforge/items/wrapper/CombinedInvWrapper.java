// Stand-in for Forge 1.20.1 net.minecraftforge.items.wrapper.CombinedInvWrapper (host): several item handlers seen as one row of slots.
package net.minecraftforge.items.wrapper;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandlerModifiable;

public class CombinedInvWrapper implements IItemHandlerModifiable {
    private final IItemHandlerModifiable[] handlers;

    public CombinedInvWrapper(IItemHandlerModifiable... handlers) {
        this.handlers = handlers;
    }

    /** The handler that holds the combined slot, with the slot turned into that handler's own index in slot[0]. */
    private IItemHandlerModifiable handler(int[] slot) {
        for (IItemHandlerModifiable h : handlers) {
            if (slot[0] < h.getSlots()) return h;
            slot[0] -= h.getSlots();
        }
        // A slot past the end throws here, unlike Forge, which routes it to an empty handler, so
        // reads give an empty stack and writes do nothing.
        throw new IndexOutOfBoundsException("slot beyond " + getSlots());
    }

    @Override
    public void setStackInSlot(int slot, ItemStack stack) {
        int[] s = {slot};
        handler(s).setStackInSlot(s[0], stack);
    }

    @Override
    public int getSlots() {
        int n = 0;
        for (IItemHandlerModifiable h : handlers) n += h.getSlots();
        return n;
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        int[] s = {slot};
        return handler(s).getStackInSlot(s[0]);
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        int[] s = {slot};
        return handler(s).insertItem(s[0], stack, simulate);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        int[] s = {slot};
        return handler(s).extractItem(s[0], amount, simulate);
    }

    @Override
    public int getSlotLimit(int slot) {
        int[] s = {slot};
        return handler(s).getSlotLimit(s[0]);
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        int[] s = {slot};
        return handler(s).isItemValid(s[0], stack);
    }
}
