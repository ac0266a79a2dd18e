// Stand-in for Forge 1.20.1 net.minecraftforge.server.ServerLifecycleHooks (host): the running server.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    private static MinecraftServer currentServer;

    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    /** Set by the launcher when the server starts, and to null once it has stopped. */
    public static void setCurrentServer(MinecraftServer server) {
        currentServer = server;
    }
}
