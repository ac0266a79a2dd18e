// Stand-in for Minecraft 1.20.1 net.minecraft.commands.Commands (host): the server's dispatcher, filled through Forge's RegisterCommandsEvent, and the runner of a line typed in chat.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;

public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** Built at each server start, as the game does: mods add their commands on the event. */
    public Commands() {
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** Runs a chat line ("/..."); a parse error goes back to the source in red, with the place it stopped. */
    public int performPrefixedCommand(CommandSourceStack source, String line) {
        String input = line.strip();
        if (input.startsWith("/")) input = input.substring(1);
        try {
            return dispatcher.execute(input, source);
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getMessage()));
            if (e.getContext() != null) source.m_81352_(Component.m_237113_(e.getContext()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            source.m_81352_(Component.m_237113_("An unexpected error occurred while running that command"));
        }
        return 0;
    }
}
