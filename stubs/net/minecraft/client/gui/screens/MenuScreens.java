// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.screens.MenuScreens (host): which screen opens for which menu type.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    public static <M extends AbstractContainerMenu, U extends Screen> void m_96206_(
            MenuType<? extends M> type, ScreenConstructor<M, U> constructor) {
        if (SCREENS.putIfAbsent(type, constructor) != null) {
            throw new IllegalStateException("Duplicate attempt to register a screen for " + type);
        }
    }

    /** Builds the registered screen for a client menu and opens it, as the game does when the server opens a menu; null if none is registered. */
    @SuppressWarnings("unchecked")
    public static <M extends AbstractContainerMenu> Screen open(MenuType<?> type, M menu, Inventory inventory, Component title) {
        ScreenConstructor<M, ?> constructor = (ScreenConstructor<M, ?>) SCREENS.get(type);
        if (constructor == null) return null;
        Screen screen = constructor.m_96214_(menu, inventory, title);
        Minecraft.m_91087_().m_91152_(screen);
        return screen;
    }

    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {
        U m_96214_(T menu, Inventory inventory, Component title);
    }
}
