// Stand-in for Forge 1.20.1 net.minecraftforge.common.MinecraftForge (host): the game event bus.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.api.IEventBus;

public class MinecraftForge {
    public static final IEventBus EVENT_BUS = new IEventBus();
}
