// Stand-in for Minecraft 1.20.1 net.minecraft.world.inventory.Slot (host): one slot of a container shown at x, y in a menu.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Slot {
    private final Container container;
    private final int slot;
    /** This slot's index in its menu, set when the menu adds it. */
    public int index;
    public final int f_40220_;
    public final int f_40221_;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.f_40220_ = x;
        this.f_40221_ = y;
    }

    public ItemStack m_7993_() { return container.m_8020_(slot); }
    public boolean m_6657_() { return !m_7993_().m_41619_(); }

    public void m_5852_(ItemStack stack) {
        container.m_6836_(slot, stack);
        m_6654_();
    }

    public void m_6654_() { container.m_6596_(); }
    public boolean m_5857_(ItemStack stack) { return true; }
    public boolean m_8010_(Player player) { return true; }
    public int m_6641_() { return 64; }
}
