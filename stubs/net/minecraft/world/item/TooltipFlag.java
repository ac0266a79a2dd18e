// Stand-in for Minecraft 1.20.1 net.minecraft.world.item.TooltipFlag (host): whether advanced tooltips are on.
package net.minecraft.world.item;

public interface TooltipFlag {
    /** Plain tooltips, as the game shows them by default. */
    TooltipFlag NORMAL = new TooltipFlag() {};
}
