// Stand-in for Forge 1.20.1 net.minecraftforge.common.extensions.IForgeMenuType (host): menu types whose client copy reads the server's extra data.
package net.minecraftforge.common.extensions;

import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public interface IForgeMenuType {
    static <T extends AbstractContainerMenu> MenuType<T> create(MenuType.Factory<T> factory) {
        return new MenuType<>(factory);
    }
}
