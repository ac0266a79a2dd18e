/*
 * Every 20 server ticks, at the END phase, walks each watched player on the overworld's contract
 * board, voids every contract that takeExpired returns, lowers that player's fame through addFame
 * and messages them if they are online. Overworld time is used for all deadlines, whatever
 * dimension a contract targets.
 */
package com.talvelix.hyperdrive.courier;

import com.talvelix.hyperdrive.HyperdriveMod;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * 1秒ごとに期限切れの依頼を無効化し、fameを更新して本人に知らせる。
 */
public final class Deadlines {

    private static final int INTERVAL = 20;

    private Deadlines() {
    }

    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Runs only when the server tick counter is a multiple of INTERVAL, so with 20 it fires
        // once a second.
        if (server == null || server.m_129921_() % INTERVAL != 0) return;

        ServerLevel overworld = server.m_129783_();
        ContractBoard board = ContractBoard.get(overworld);
        long now = overworld.m_46467_();

        board.pruneVoided(now);

        for (UUID player : board.watched()) {
            List<Contract> due = board.takeExpired(player, now);
            if (due.isEmpty()) continue;
            // A player who is not online resolves to null; they still lose fame and get a log
            // line, just no message.
            ServerPlayer online = server.m_6846_().m_11259_(player);
            for (Contract contract : due) {
                board.voidContract(overworld, contract);
                int fame = board.addFame(player, false);
                HyperdriveMod.LOGGER.info("依頼 #{} が期限切れ ({})", contract.id(), player);
                if (online != null) {
                    online.m_213846_(Component.m_237110_("hyperdrive.msg.contract_expired",
                            Component.m_237115_(Stories.title(contract.story())), fame));
                }
            }
        }
    }
}
