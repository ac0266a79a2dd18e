// Stand-in for Forge 1.20.1 net.minecraftforge.network.simple.SimpleChannel (host): encodes messages into buffers, queued until the launcher delivers them.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

public class SimpleChannel {
    /** A packet on its way: to the server (from the client), or to the given player; the buffer holds the message index, then the message. */
    private record Packet(SimpleChannel channel, boolean toServer, @Nullable ServerPlayer player, FriendlyByteBuf buf) {}

    private record Message<M>(int index, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}

    private static final Queue<Packet> QUEUE = new ConcurrentLinkedQueue<>();

    private final Map<Class<?>, Message<?>> byType = new HashMap<>();
    private final Map<Integer, Message<?>> byIndex = new HashMap<>();

    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer) {
        Message<M> message = new Message<>(index, encoder, decoder, messageConsumer);
        if (byIndex.putIfAbsent(index, message) != null || byType.putIfAbsent(messageType, message) != null) {
            throw new IllegalArgumentException("message " + messageType.getName() + " or index " + index + " registered twice");
        }
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        for (ServerPlayer player : target.players()) QUEUE.add(new Packet(this, false, player, encode(message)));
    }

    public <M> void sendToServer(M message) {
        QUEUE.add(new Packet(this, true, null, encode(message)));
    }

    @SuppressWarnings("unchecked")
    private <M> FriendlyByteBuf encode(M message) {
        Message<M> m = (Message<M>) byType.get(message.getClass());
        if (m == null) throw new IllegalArgumentException("unregistered message " + message.getClass().getName());
        FriendlyByteBuf buf = new FriendlyByteBuf();
        buf.m_130130_(m.index());
        m.encoder().accept(message, buf);
        return buf;
    }

    /**
     * Delivers the packets queued so far between the server and the one client, whose server-side player is given:
     * client-bound ones run on the client (no sender), server-bound ones with that player as sender. Packets for other
     * players are dropped. The launcher calls this each tick; returns how many packets were taken from the queue.
     */
    public static int deliver(@Nullable ServerPlayer client) {
        int n = QUEUE.size();
        for (int i = 0; i < n; i++) {
            Packet p = QUEUE.poll();
            if (p.toServer()) {
                p.channel().handle(p.buf(), client);
            } else if (p.player() == client) {
                p.channel().handle(p.buf(), null);
            }
        }
        return n;
    }

    /** Drops every packet still on its way (the launcher's new world: the old connection is gone). */
    public static void clearQueue() {
        QUEUE.clear();
    }

    @SuppressWarnings("unchecked")
    private <M> void handle(FriendlyByteBuf buf, @Nullable ServerPlayer sender) {
        Message<M> m = (Message<M>) byIndex.get(buf.m_130242_());
        M message = m.decoder().apply(buf);
        NetworkEvent.Context context = new NetworkEvent.Context(sender);
        m.handler().accept(message, () -> context);
    }
}
