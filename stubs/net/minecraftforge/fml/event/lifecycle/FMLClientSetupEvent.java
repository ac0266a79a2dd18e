// Stand-in for Forge 1.20.1 net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent (host): client setup on the mod bus.
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;

public class FMLClientSetupEvent extends Event {
    /** Runs the work at once: the launcher posts this event on the client's thread. */
    public void enqueueWork(Runnable work) {
        work.run();
    }
}
