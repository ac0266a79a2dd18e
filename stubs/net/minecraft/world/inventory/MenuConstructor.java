// Stand-in for Minecraft 1.20.1 net.minecraft.world.inventory.MenuConstructor (host): builds the server side of a menu.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface MenuConstructor {
    @Nullable
    AbstractContainerMenu m_7208_(int containerId, Inventory inventory, Player player);
}
