// Stand-in for Forge 1.20.1 net.minecraftforge.event.entity.player.ItemTooltipEvent (host): lets handlers edit an item's tooltip lines.
package net.minecraftforge.event.entity.player;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Event;

public class ItemTooltipEvent extends Event {
    private final ItemStack itemStack;
    private final List<Component> toolTip;

    /**
     * Takes no player or tooltip flag, unlike Forge's event.
     */
    public ItemTooltipEvent(ItemStack itemStack, List<Component> toolTip) {
        this.itemStack = itemStack;
        this.toolTip = toolTip;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }

    public List<Component> getToolTip() {
        return toolTip;
    }
}
