package com.talvelix.hyperdrive.progress;

import com.talvelix.hyperdrive.init.ItemInit;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * 手引き書 ({@code ItemInit.MANUAL}) を渡す。CargoTerminalBlock が初めて端末を使った時に呼ぶ。
 */
public final class Handbook {

    private Handbook() {}

    /** Into the inventory, or dropped at the player's feet when it is full. */
    public static void give(ServerPlayer player) {
        ItemStack manual = new ItemStack(ItemInit.MANUAL.get());
        if (!player.m_150109_().m_150079_(manual)) player.m_36176_(manual, false);
    }
}
