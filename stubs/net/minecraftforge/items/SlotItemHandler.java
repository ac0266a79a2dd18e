// Stand-in for Forge 1.20.1 net.minecraftforge.items.SlotItemHandler (host): a menu slot over one slot of an item handler.
package net.minecraftforge.items;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.inventory.Slot;

/**
 * Unlike Forge, leaves remove to the base Slot, which reaches the empty container instead of
 * calling extractItem on the handler.
 */
public class SlotItemHandler extends Slot {
    private final IItemHandler itemHandler;
    private final int handlerSlot;

    public SlotItemHandler(IItemHandler itemHandler, int index, int xPosition, int yPosition) {
        super(new SimpleContainer(0), index, xPosition, yPosition);
        this.itemHandler = itemHandler;
        this.handlerSlot = index;
    }

    @Override
    public boolean m_5857_(ItemStack stack) {
        return !stack.m_41619_() && itemHandler.isItemValid(handlerSlot, stack);
    }

    @Override
    public ItemStack m_7993_() {
        return itemHandler.getStackInSlot(handlerSlot);
    }

    @Override
    public void m_5852_(ItemStack stack) {
        ((IItemHandlerModifiable) itemHandler).setStackInSlot(handlerSlot, stack);
        m_6654_();
    }

    /** The handler reports its own changes. */
    @Override
    public void m_6654_() {
    }

    @Override
    public int m_6641_() {
        return itemHandler.getSlotLimit(handlerSlot);
    }

    @Override
    public boolean m_8010_(Player player) {
        return !itemHandler.extractItem(handlerSlot, 1, true).m_41619_();
    }
}
