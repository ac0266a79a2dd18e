// Stand-in for Minecraft 1.20.1 net.minecraft.commands.CommandSourceStack (host): who runs a command (here a player), with its level, position and permission level; replies go to its chat.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final ServerPlayer player;
    private final int permission;

    /** A player's source; the owner of an integrated server has permission level 4. */
    public CommandSourceStack(ServerPlayer player, int permission) {
        this.player = player;
        this.permission = permission;
    }

    public boolean m_6761_(int level) { return permission >= level; }
    public ServerPlayer m_81375_() throws CommandSyntaxException { return player; }
    public ServerLevel m_81372_() { return player.m_284548_(); }
    public Vec3 m_81371_() { return player.m_20182_(); }

    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
        player.m_213846_(message.get());
    }

    public void m_81352_(Component message) {
        player.m_213846_(Component.m_237119_().m_7220_(message).m_130940_(ChatFormatting.RED));
    }
}
