// Stand-in for Minecraft 1.20.1 net.minecraft.world.inventory.MenuType (host): builds the client's copy of a menu.
package net.minecraft.world.inventory;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;

import org.jetbrains.annotations.Nullable;

public class MenuType<T extends AbstractContainerMenu> {
    /** Builds a menu from its id, the player's inventory and the extra data the server wrote on opening (Forge's factory shape). */
    @FunctionalInterface
    public interface Factory<T extends AbstractContainerMenu> {
        T create(int containerId, Inventory inventory, @Nullable FriendlyByteBuf extraData);
    }

    private final Factory<T> factory;

    public MenuType(Factory<T> factory) { this.factory = factory; }

    /** The client's copy of the menu, as the game builds it when the server opens one. */
    public T create(int containerId, Inventory inventory, @Nullable FriendlyByteBuf extraData) {
        return factory.create(containerId, inventory, extraData);
    }
}
