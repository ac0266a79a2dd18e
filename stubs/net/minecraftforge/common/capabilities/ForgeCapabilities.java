// Stand-in for Forge 1.20.1 net.minecraftforge.common.capabilities.ForgeCapabilities (host): the built-in capabilities.
package net.minecraftforge.common.capabilities;

import net.minecraftforge.items.IItemHandler;

public final class ForgeCapabilities {
    public static final Capability<IItemHandler> ITEM_HANDLER = new Capability<>();
}
