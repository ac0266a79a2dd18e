/*
 * Client-side startup wiring, loaded only on the client and subscribed on the mod bus. During
 * client setup, each of six menu types from MenuInit is paired with a factory that builds its
 * screen from the menu, player inventory and title. When block entity renderers are registered,
 * the distributor and core block entity types are paired with their renderer constructors. The two
 * handlers share no state and run independently.
 */
package com.talvelix.hyperdrive.client;

import com.talvelix.hyperdrive.init.BlockEntityInit;
import com.talvelix.hyperdrive.init.MenuInit;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Client-only binding of the menu types to their screens and of the block
 * entities to their renderers.
 */
@Mod.EventBusSubscriber(modid = "hyperdrive", bus = Mod.EventBusSubscriber.Bus.MOD,
        value = Dist.CLIENT)
public final class ClientSetup {

    private ClientSetup() {}

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Screen registration is queued to run on the main thread.
        event.enqueueWork(() -> MenuScreens.m_96206_(MenuInit.NAV_CONSOLE.get(),
                (menu, inventory, title) -> new NavConsoleScreen(menu, inventory, title)));
        event.enqueueWork(() -> MenuScreens.m_96206_(MenuInit.HYPERDRIVE_CORE.get(),
                (menu, inventory, title) -> new CoreScreen(menu, inventory, title)));
        event.enqueueWork(() -> MenuScreens.m_96206_(MenuInit.CARGO_TERMINAL.get(),
                (menu, inventory, title) -> new CargoTerminalScreen(menu, inventory, title)));
        event.enqueueWork(() -> MenuScreens.m_96206_(MenuInit.DELIVERY.get(),
                (menu, inventory, title) -> new DeliveryScreen(menu, inventory, title)));
        event.enqueueWork(() -> MenuScreens.m_96206_(MenuInit.DISTRIBUTOR.get(),
                (menu, inventory, title) -> new DistributorScreen(menu, inventory, title)));
        event.enqueueWork(() -> MenuScreens.m_96206_(MenuInit.CARGO_HOLD.get(),
                (menu, inventory, title) -> new CargoHoldScreen(menu, inventory, title)));
    }

    /**
     * Only two block entity types get a renderer here. Each constructor reference receives the
     * renderer provider context, and get() is called on both registry objects while this event
     * runs.
     */
    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(BlockEntityInit.DISTRIBUTOR.get(), DistributorRenderer::new);
        event.registerBlockEntityRenderer(BlockEntityInit.HYPERDRIVE_CORE.get(), CoreRenderer::new);
    }
}
