// Stand-in for Forge 1.20.1 net.minecraftforge.network.NetworkHooks (host): opens a menu on the server and queues its opening on the client.
package net.minecraftforge.network;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class NetworkHooks {
    /** A menu the server opened: the launcher builds the client's copy with menu.getType().create(id, inventory, extraData). */
    public record Opening(ServerPlayer player, AbstractContainerMenu menu, Component title, FriendlyByteBuf extraData) {}

    /** Openings not yet shown on the client, oldest first; the launcher takes them. */
    public static final Queue<Opening> OPENINGS = new ConcurrentLinkedQueue<>();

    public static void openScreen(ServerPlayer player, MenuProvider containerSupplier, BlockPos pos) {
        openScreen(player, containerSupplier, buf -> buf.m_130064_(pos));
    }

    public static void openScreen(ServerPlayer player, MenuProvider containerSupplier,
                                  Consumer<FriendlyByteBuf> extraDataWriter) {
        if (player.f_36096_ != player.inventoryMenu) player.m_6915_();
        AbstractContainerMenu menu = containerSupplier.m_7208_(player.nextContainerCounter(), player.m_150109_(), player);
        if (menu == null) return;
        FriendlyByteBuf extraData = new FriendlyByteBuf();
        extraDataWriter.accept(extraData);
        player.f_36096_ = menu;
        OPENINGS.add(new Opening(player, menu, containerSupplier.m_5446_(), extraData));
    }
}
