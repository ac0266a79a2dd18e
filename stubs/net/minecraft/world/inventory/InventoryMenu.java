// Stand-in for Minecraft 1.20.1 net.minecraft.world.inventory.InventoryMenu (host): the player's own inventory screen; slot N is inventory slot N.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu(Inventory inventory) {
        super(null, 0);
        for (int i = 0; i < inventory.m_6643_(); i++) m_38897_(new Slot(inventory, i, 8 + i % 9 * 18, 84 + i / 9 * 18));
    }

    /** Shift-click moves between the hotbar (0-8) and the main rows (9-35). */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack copy = stack.m_41777_();
        boolean moved = index < 9 ? m_38903_(stack, 9, 36, false) : m_38903_(stack, 0, 9, false);
        if (!moved) return ItemStack.f_41583_;
        if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_); else slot.m_6654_();
        return copy;
    }

    @Override
    public boolean m_6875_(Player player) { return true; }
}
