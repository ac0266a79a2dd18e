/*
 * Sets the mod up in Forge while it is being built. The deferred registers for blocks, block
 * entities, items, loot modifiers, villager points of interest and professions, menus, creative
 * tabs, sounds and structure types and pieces are bound to the mod event bus. Then the packet
 * channel, the ship attachment and the forced-chunk ticket cleanup are set up. Listeners on the
 * game bus send server ticks, server lifecycle, mount, death, login and interaction events to
 * static helpers for jumps, courier work and ships. Two more listeners drop per-player records on
 * logout and empty several static stores when the server stops, so nothing carries over to the
 * next start.
 */
package com.talvelix.hyperdrive;

import com.talvelix.hyperdrive.command.HyperdriveCommand;
import com.talvelix.hyperdrive.courier.Attention;
import com.talvelix.hyperdrive.courier.CargoHolds;
import com.talvelix.hyperdrive.courier.ContractRequests;
import com.talvelix.hyperdrive.courier.Deadlines;
import com.talvelix.hyperdrive.courier.DeliveryHandler;
import com.talvelix.hyperdrive.courier.HoldReadout;
import com.talvelix.hyperdrive.courier.Inspection;
import com.talvelix.hyperdrive.courier.PersonalRequests;
import com.talvelix.hyperdrive.courier.Picking;
import com.talvelix.hyperdrive.courier.Recipients;
import com.talvelix.hyperdrive.courier.VillageTerminals;
import com.talvelix.hyperdrive.init.BlockEntityInit;
import com.talvelix.hyperdrive.init.BlockInit;
import com.talvelix.hyperdrive.init.CreativeTabInit;
import com.talvelix.hyperdrive.init.ItemInit;
import com.talvelix.hyperdrive.init.LootInit;
import com.talvelix.hyperdrive.init.MenuInit;
import com.talvelix.hyperdrive.init.SoundInit;
import com.talvelix.hyperdrive.init.StructureInit;
import com.talvelix.hyperdrive.init.VillagerInit;
import com.talvelix.hyperdrive.jump.ForcedChunks;
import com.talvelix.hyperdrive.jump.JumpSequencer;
import com.talvelix.hyperdrive.jump.RouteSearch;
import com.talvelix.hyperdrive.jump.VoidRescue;
import com.talvelix.hyperdrive.network.PacketHandler;
import com.talvelix.hyperdrive.ship.BoostTicker;
import com.talvelix.hyperdrive.ship.HyperdriveAttachment;
import com.talvelix.hyperdrive.ship.RecentShips;
import com.talvelix.hyperdrive.ship.ShipLevers;
import com.mojang.logging.LogUtils;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;
import org.valkyrienskies.core.api.VsCoreApi;
import org.valkyrienskies.mod.api.ValkyrienSkies;

/**
 * MODエントリポイント。レジストリ、パケット、船のAttachment、各種イベントリスナーを登録する。
 */
@Mod(HyperdriveMod.MOD_ID)
public class HyperdriveMod {
    public static final String MOD_ID = "hyperdrive";
    public static final Logger LOGGER = LogUtils.getLogger();

    /** 船に付けるAttachmentのキー。 */
    private static final String ATTACHMENT_KEY = MOD_ID + ":ship_state";

    public HyperdriveMod() {
        // Mods メニューの version 欄の値をログに出す。
        String version = ModList.get().getModContainerById(MOD_ID)
            .map(m -> m.getModInfo().getVersion().toString())
            .orElse("development");
        LOGGER.info("Hyperdrive: 初期化 version={} routePreparation=6", version);

        // Registries go on the mod event bus, while runtime listeners below go on
        // MinecraftForge.EVENT_BUS; the two buses are not interchangeable.
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Every DeferredRegister has to be bound to the mod bus during construction, before
        // registry events fire, or its entries are never created.
        BlockInit.BLOCKS.register(modEventBus);
        BlockEntityInit.BLOCK_ENTITIES.register(modEventBus);
        ItemInit.ITEMS.register(modEventBus);
        LootInit.MODIFIERS.register(modEventBus);
        VillagerInit.POI_TYPES.register(modEventBus);
        VillagerInit.PROFESSIONS.register(modEventBus);
        MenuInit.MENUS.register(modEventBus);
        CreativeTabInit.TABS.register(modEventBus);
        SoundInit.SOUNDS.register(modEventBus);
        StructureInit.STRUCTURE_TYPES.register(modEventBus);
        StructureInit.STRUCTURE_PIECES.register(modEventBus);

        PacketHandler.register();
        // Calls the Valkyrien Skies API directly, so that API has to be ready by the time this
        // constructor runs.
        registerShipAttachment();
        ForcedChunks.registerTicketCleanup();

        MinecraftForge.EVENT_BUS.addListener(this::onRegisterCommands);
        // JumpSequencer listens to the tick and to all three lifecycle phases (started, stopping,
        // stopped) as well as mounting.
        MinecraftForge.EVENT_BUS.addListener(JumpSequencer::onServerTick);
        MinecraftForge.EVENT_BUS.addListener(JumpSequencer::onServerStarted);
        MinecraftForge.EVENT_BUS.addListener(JumpSequencer::onServerStopping);
        MinecraftForge.EVENT_BUS.addListener(JumpSequencer::onServerStopped);
        MinecraftForge.EVENT_BUS.addListener(JumpSequencer::onEntityMount);
        MinecraftForge.EVENT_BUS.addListener(RecentShips::onServerTick);
        MinecraftForge.EVENT_BUS.addListener(VillageTerminals::onServerTick);
        MinecraftForge.EVENT_BUS.addListener(Recipients::onServerTick);
        MinecraftForge.EVENT_BUS.addListener(Recipients::onDeath);
        MinecraftForge.EVENT_BUS.addListener(Attention::onServerTick);
        MinecraftForge.EVENT_BUS.addListener(Inspection::onServerTick);
        MinecraftForge.EVENT_BUS.addListener(ContractRequests::onServerTick);
        MinecraftForge.EVENT_BUS.addListener(Deadlines::onServerTick);
        MinecraftForge.EVENT_BUS.addListener(HoldReadout::onServerTick);
        MinecraftForge.EVENT_BUS.addListener(DeliveryHandler::onInteract);
        MinecraftForge.EVENT_BUS.addListener(RouteSearch::onServerTick);
        MinecraftForge.EVENT_BUS.addListener(BoostTicker::onServerTick);
        MinecraftForge.EVENT_BUS.addListener(VoidRescue::onLogin);
        // ログアウトしたプレイヤーの記録を各所から捨てる。
        MinecraftForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent e) -> {
            // Each helper is handed the same id from the player who is leaving; only Inspection
            // gets the entity itself, through forgetLater.
            RecentShips.forget(e.getEntity().m_20148_());
            JumpSequencer.forget(e.getEntity().m_20148_());
            Recipients.forget(e.getEntity().m_20148_());
            PersonalRequests.forget(e.getEntity().m_20148_());
            Picking.forget(e.getEntity().m_20148_());
            HoldReadout.forget(e.getEntity().m_20148_());
            Inspection.forgetLater(e.getEntity());
        });
        // サーバー停止時に箱・レバー・届け先・個別依頼・積荷表示・依頼待ちの記録を空にし、次の起動へ持ち越さない。
        MinecraftForge.EVENT_BUS.addListener((ServerStoppingEvent e) -> {
            // These stores are reached through static calls, so they would outlive one server in
            // the same JVM unless they were cleared here.
            CargoHolds.clear();
            ShipLevers.clear();
            Recipients.clear();
            PersonalRequests.clear();
            HoldReadout.clear();
            ContractRequests.clear();
        });
        // 検品の記録もサーバー停止時に空にする。
        MinecraftForge.EVENT_BUS.addListener((ServerStoppingEvent e) -> Inspection.clear());
    }

    /**
     * 船に付ける Attachment ({@link HyperdriveAttachment}) を Jackson シリアライザで登録する。
     */
    private void registerShipAttachment() {
        // The attachment is stored with Jackson, so the fields of HyperdriveAttachment must be
        // something Jackson can serialize.
        VsCoreApi api = ValkyrienSkies.api();
        api.registerAttachment(api.newAttachmentRegistrationBuilder(HyperdriveAttachment.class)
            .key(ATTACHMENT_KEY)
            .useJacksonSerializer()
            .build());
        LOGGER.info("Hyperdrive: 船の Attachment を登録 (key={})", ATTACHMENT_KEY);
    }

    private void onRegisterCommands(RegisterCommandsEvent event) {
        // Hands the dispatcher from the event straight to HyperdriveCommand, which adds all of the
        // mod's commands to it.
        HyperdriveCommand.register(event.getDispatcher());
    }
}
