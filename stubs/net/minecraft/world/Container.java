// Stand-in for Minecraft 1.20.1 net.minecraft.world.Container (host): numbered item slots.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    int m_6643_();

    ItemStack m_8020_(int slot);

    void m_6836_(int slot, ItemStack stack);

    void m_6596_();

    default boolean m_7013_(int slot, ItemStack stack) { return true; }
}
