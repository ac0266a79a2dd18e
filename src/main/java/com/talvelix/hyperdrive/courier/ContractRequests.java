/*
 * Queues contract-list requests and answers one per server tick at the END phase, so a burst of
 * requests from several players is spread over that many ticks. Each answer reads the board and
 * nearby berths, fills the open CargoTerminalMenu on the server, and sends the same offers, fame
 * and free value to the client in a ContractOffersPacket.
 */
package com.talvelix.hyperdrive.courier;

import com.talvelix.hyperdrive.menu.CargoTerminalMenu;
import com.talvelix.hyperdrive.network.ContractOffersPacket;
import com.talvelix.hyperdrive.network.PacketHandler;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * 依頼一覧の要求を溜め、サーバーティックごとに一件ずつ処理して開いている画面へ送る。
 */
public final class ContractRequests {

    private record Pending(ServerPlayer player, ServerLevel level, BlockPos pos) {}

    /**
     * Shared by request, onServerTick and clear; each entry keeps the player and level until it is
     * polled.
     */
    private static final Deque<Pending> QUEUE = new ArrayDeque<>();

    private ContractRequests() {
    }

    public static void request(ServerPlayer player, ServerLevel level, BlockPos pos) {
        QUEUE.add(new Pending(player, level, pos));
    }

    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || QUEUE.isEmpty()) return;
        Pending pending = QUEUE.poll();
        // A polled request is consumed even when it fails these checks, so a player who is no
        // longer on the terminal screen gets no reply and nothing is requeued.
        if (pending.player().m_9232_() || !(pending.player().f_36096_ instanceof CargoTerminalMenu menu)) return;

        ContractBoard board = ContractBoard.get(pending.level());
        Berth.Fleet fleet = Berth.fleet(pending.level(), pending.pos());

        // 停泊できる船が無ければ理由を伝え、空の一覧を送る
        if (!fleet.any()) {
            Berth.Refusal fault = Berth.nearestFault(pending.level(), pending.pos(), 0);
            pending.player().m_213846_(fault == null
                    ? Component.m_237115_("hyperdrive.msg.berth_none")
                    : Component.m_237110_(fault.key(), fault.amount()));
            // The menu and the packet both get an empty list and a free value of 0, which keeps
            // server and client in agreement.
            menu.setOffers(List.of(), board.fame(pending.player().m_20148_()), 0);
            PacketHandler.CHANNEL.send(PacketDistributor.PLAYER.with(pending::player),
                    new ContractOffersPacket(List.of(), board.fame(pending.player().m_20148_()), 0));
            return;
        }

        // 帯ごとに、受けられる船が停泊しているかで依頼を絞る
        List<Contract> offers = board.offers(pending.level(), pending.pos(),
                band -> band.needsDriveless() ? fleet.driveless() : fleet.withDrive());
        int fame = board.fame(pending.player().m_20148_());
        int free = 0;
        // free becomes the largest free value of any candidate berth, not the sum: berths with 2
        // and 5 give 5, and no candidates leave it at 0.
        for (Berth.Candidate berth : Berth.candidates(pending.level(), pending.pos(), 0)) {
            free = Math.max(free, berth.free());
        }
        menu.setOffers(offers, fame, free);
        PacketHandler.CHANNEL.send(PacketDistributor.PLAYER.with(pending::player),
                new ContractOffersPacket(offers, fame, free));
    }

    public static void clear() {
        // Drops all waiting requests; their players never get a reply.
        QUEUE.clear();
    }
}
