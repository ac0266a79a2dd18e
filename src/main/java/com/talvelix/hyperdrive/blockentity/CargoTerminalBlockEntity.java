/*
 * Serves as the menu provider for the cargo terminal block and keeps no state of its own. The
 * title comes from a translation key, and the server-side menu is built by
 * CargoTerminalMenu.server with this block entity passed in alongside the window id and player
 * inventory.
 */
package com.talvelix.hyperdrive.blockentity;

import com.talvelix.hyperdrive.init.BlockEntityInit;
import com.talvelix.hyperdrive.menu.CargoTerminalMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Stateless block entity that opens the cargo terminal menu.
 */
public class CargoTerminalBlockEntity extends BlockEntity implements MenuProvider {

    /**
     * The type is fetched from the registry object on every construction, so registration must
     * have completed before any terminal is created.
     */
    public CargoTerminalBlockEntity(final BlockPos pos, final BlockState state) {
        super(BlockEntityInit.CARGO_TERMINAL.get(), pos, state);
    }

    @Override
    public Component m_5446_() {
        // A translatable component, so each client renders the name from the key in its own
        // language.
        return Component.m_237115_("block.hyperdrive.cargo_terminal");
    }

    @Override
    public @Nullable AbstractContainerMenu m_7208_(final int id, final Inventory inventory,
                                                   final Player player) {
        return CargoTerminalMenu.server(id, inventory, this);
    }
}
