// Stand-in for Forge 1.20.1 net.minecraftforge.network.NetworkEvent (host): the context a packet handler runs in.
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

public class NetworkEvent {
    public static class Context {
        @Nullable
        private final ServerPlayer sender;

        public Context(@Nullable ServerPlayer sender) {
            this.sender = sender;
        }

        /** The player who sent a client-to-server packet; null on the client. */
        @Nullable
        public ServerPlayer getSender() {
            return sender;
        }

        /** Runs the work now: packets are delivered on the thread of the side they go to. */
        public void enqueueWork(Runnable work) {
            work.run();
        }

        /** Forge only notes the packet as consumed; every delivered packet is. */
        public void setPacketHandled(boolean handled) {
        }
    }
}
