/*
 * Routes a player's right-click on a villager to one screen, checking in priority order: cargo in
 * the player's inventory that the villager can receive, receivable official cargo on a berthed
 * ship, unofficial-only cargo (which just prompts a hand-over), a personal request, and finally
 * the broker contract list. open cancels the interaction and, for main-hand clicks from a server
 * player, builds the chosen screen through the MenuProvider records. openDelivery is public so
 * another caller can open the delivery screen for a chosen ship. receivable holds the one rule for
 * whether a cargo stack may go to a villager.
 */
package com.talvelix.hyperdrive.courier;

import com.talvelix.hyperdrive.init.VillagerInit;
import com.talvelix.hyperdrive.item.CargoItem;
import com.talvelix.hyperdrive.menu.CargoTerminalMenu;
import com.talvelix.hyperdrive.menu.DeliveryMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.items.IItemHandlerModifiable;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

/**
 * 村人への右クリックで、配送・個人依頼・依頼一覧の画面を開く。
 */
public final class DeliveryHandler {

    private DeliveryHandler() {
    }

    public static void onInteract(PlayerInteractEvent.EntityInteract event) {
        // Work is skipped when the level's flag check is set or the target isn't a villager, so
        // everything below acts on villagers only.
        if (event.getLevel().f_46443_ || !(event.getTarget() instanceof Villager villager)) return;
        Player player = event.getEntity();

        // インベントリにこの村人が受け取れる荷があれば配送画面を開く
        if (hasCargoInInventory(player, villager)) {
            open(event, player, villager, Open.FROM_INVENTORY);
            return;
        }
        Aboard aboard = aboardCargo(player, villager);
        if (aboard == Aboard.DELIVERABLE) {
            open(event, player, villager, Open.FROM_SHIP);
            return;
        }
        if (aboard == Aboard.HAND_ONLY) {
            // 非公式の荷は船からは渡せず、手渡しを促す
            askForHand(event, player);
            return;
        }

        // 個人依頼（スニーク中は開かない）
        if (!player.m_6144_() && player instanceof ServerPlayer sender
                && player.m_9236_() instanceof ServerLevel level
                && PersonalRequests.offeredTo(level, sender, villager.m_20148_())) {
            open(event, player, villager, Open.PERSONAL);
            return;
        }

        // 仲介人なら依頼一覧を開く
        if (villager.m_7141_().m_35571_() == VillagerInit.FREIGHT_BROKER.get()) {
            // 停泊できる船が無ければ画面を開かずに理由を伝える
            if (player instanceof ServerPlayer sender && player.m_9236_() instanceof ServerLevel level
                    && Berth.candidates(level, villager.m_20183_(), 0, false).isEmpty()) {
                Berth.Refusal fault = Berth.nearestFault(level, villager.m_20183_(), 0);
                sender.m_213846_(fault == null
                        ? Component.m_237115_("hyperdrive.msg.berth_none")
                        : Component.m_237110_(fault.key(), fault.amount()));
                // Cancelled here just as in open, so the click goes no further in the event chain,
                // and no screen opens.
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.SUCCESS);
                return;
            }
            // Reached only for broker villagers; any other villager that matched none of the
            // checks above falls through with the event left untouched.
            open(event, player, villager, Open.CONTRACTS);
        }
    }

    /** 開く画面の種類 */
    private enum Open { FROM_INVENTORY, FROM_SHIP, CONTRACTS, PERSONAL }

    /** 停泊中の船に、この村人が受け取れる荷があるか */
    private enum Aboard { NONE, DELIVERABLE, HAND_ONLY }

    private static boolean hasCargoInInventory(Player player, Villager villager) {
        Inventory inventory = player.m_150109_();
        // Checks every slot the inventory reports and returns at the first stack that carries a
        // contract this villager can receive.
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            Contract contract = CargoItem.contract(stack);
            if (contract != null && receivable(stack, contract, villager)) return true;
        }
        return false;
    }

    /**
     * 配送画面を開く。shipIdが0でなければ、その船の貨物室をまとめて画面に並べる。
     */
    public static void openDelivery(ServerPlayer sender, int villagerId, long shipId) {
        // The villager is looked up by entity id in the sender's level; if it is gone or isn't a
        // villager, nothing opens and no message is sent.
        if (!(sender.m_9236_().m_6815_(villagerId) instanceof Villager villager)) return;
        ServerLevel level = (ServerLevel) villager.m_9236_();

        // 受け渡しを妨げる事情があれば伝えて終わる
        Component blocked = Ambush.blocking(level, villager.m_20183_());
        if (blocked != null) {
            sender.m_213846_(blocked);
            return;
        }

        // The villager is held and the player is turned toward a point half the villager's height
        // above its feet before the screen opens.
        Attention.hold(villager, sender);
        sender.m_7618_(EntityAnchorArgument.Anchor.EYES,
                villager.m_20182_().m_82520_(0.0, villager.m_20206_() * 0.5, 0.0));

        // 船が見つからなければ空の貨物室のまま開く
        IItemHandlerModifiable room = new ItemStackHandler(0);
        // A shipId of 0 means no ship was chosen; a nonzero id that matches no current candidate
        // berth also leaves the zero-slot room.
        if (shipId != 0L) {
            for (Berth.Candidate berth : Berth.candidates(level, villager.m_20183_(), 0)) {
                if (berth.shipId() == shipId) {
                    room = CargoHolds.combined(berth.holds());
                    break;
                }
            }
        }
        // A final copy is needed because room is reassigned above and the lambda below captures
        // it.
        IItemHandlerModifiable opened = room;
        NetworkHooks.openScreen(sender, new Provider(villager, opened), buf -> {
            // The extra screen data is the villager id followed by the room's slot count, which is
            // 0 when no ship holds were found.
            buf.m_130130_(villagerId);
            buf.m_130130_(opened.getSlots());
        });
    }

    /**
     * 停泊中の船にこの村人宛ての荷があるか。公式の荷が一つでもあればDELIVERABLE、
     * 非公式の荷だけならHAND_ONLY。
     */
    private static Aboard aboardCargo(Player player, Villager villager) {
        if (!(player.m_9236_() instanceof ServerLevel level)) return Aboard.NONE;
        Aboard found = Aboard.NONE;
        // Returns DELIVERABLE at the first official receivable stack on any berth; unofficial
        // stacks only set HAND_ONLY and the scan goes on, so one official stack anywhere outranks
        // any number of unofficial ones.
        for (Berth.Candidate berth : Berth.candidates(level, villager.m_20183_(), 0)) {
            for (ItemStack stack : CargoHolds.contents(berth.holds())) {
                Contract contract = CargoItem.contract(stack);
                if (contract == null || !receivable(stack, contract, villager)) continue;
                if (!contract.unofficial()) return Aboard.DELIVERABLE;
                found = Aboard.HAND_ONLY;
            }
        }
        return found;
    }

    /** 手渡しを促すメッセージを送る */
    private static void askForHand(PlayerInteractEvent.EntityInteract event, Player player) {
        // The event is cancelled for either hand, but only the main-hand click sends the message,
        // so the off-hand pass of the same click stays silent.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (event.getHand() == InteractionHand.MAIN_HAND && player instanceof ServerPlayer sender) {
            sender.m_213846_(Component.m_237115_("hyperdrive.msg.deliver_by_hand"));
        }
    }

    private static void open(PlayerInteractEvent.EntityInteract event, Player player,
                             Villager villager, Open what) {
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        // The off-hand click is consumed here too, and only the main-hand click from a server
        // player gets past this point.
        if (event.getHand() != InteractionHand.MAIN_HAND || !(player instanceof ServerPlayer sender)) return;

        if (what == Open.FROM_INVENTORY) {
            Attention.hold(villager, sender);
            openDelivery(sender, villager.m_19879_(), 0L);
            return;
        }
        if (what == Open.FROM_SHIP) {
            Attention.hold(villager, sender);
            ServerLevel level = (ServerLevel) villager.m_9236_();
            List<Berth.Candidate> berths = Berth.candidates(level, villager.m_20183_(), 0);
            // If no berths remain since aboardCargo found cargo, the delivery screen still opens,
            // with an empty room.
            if (berths.isEmpty()) {
                openDelivery(sender, villager.m_19879_(), 0L);
                return;
            }
            // 停泊中の船を並べて、どの船から渡すかを選ばせる
            Picking.offer(sender, new Picking.Pending(Picking.Kind.DELIVER,
                    level.m_46472_(), villager.m_20183_(), 0L, villager.m_19879_()), berths);
            return;
        }
        if (what == Open.PERSONAL) {
            ServerLevel level = (ServerLevel) villager.m_9236_();
            Contract contract = PersonalRequests.of(level, villager.m_20148_());
            // If the request has gone since offeredTo passed, the click is still consumed but
            // nothing opens.
            if (contract == null) return;
            Attention.hold(villager, sender);
            BlockPos pos = villager.m_20183_();
            List<Contract> one = List.of(contract);
            // The client gets the single contract, the player's fame and the villager id; the
            // server menu gets its own ArrayList copy of the same list.
            NetworkHooks.openScreen(sender, new PersonalProvider(pos, villager, one),
                    buf -> CargoTerminalMenu.write(buf, pos, one,
                            ContractBoard.get(level).fame(sender.m_20148_()), villager.m_19879_()));
            return;
        }

        // 依頼一覧は空で開き、中身は次のサーバーティックで送る
        ServerLevel level = (ServerLevel) villager.m_9236_();
        BlockPos pos = villager.m_20183_();
        // The screen opens with an empty list and the player's fame; ContractRequests fills it in
        // on a later server tick, when it reaches this request in its queue and has checked the
        // berths.
        NetworkHooks.openScreen(sender, new BrokerProvider(pos, villager),
                buf -> CargoTerminalMenu.write(buf, pos, List.of(),
                        ContractBoard.get(level).fame(sender.m_20148_())));
        ContractRequests.request(sender, level, pos);
    }

    /**
     * この村人が荷を受け取れるか。届け先の次元にいることが前提で、宛名があれば本人だけ、
     * 宛名が無ければ仲介人以外で届け先から96ブロック以内の村人が受け取る。
     */
    private static boolean receivable(ItemStack cargo, Contract contract, Villager villager) {
        // Dimension ids are compared as strings, the same form in which Contract stores its
        // dimension.
        if (!villager.m_9236_().m_46472_().m_135782_().toString().equals(contract.dimension())) return false;
        UUID recipient = CargoItem.recipient(cargo);
        // A named recipient overrides the other rules: that villager receives the cargo even if it
        // is a broker or far from the destination, and no other villager can.
        if (recipient != null) return villager.m_20148_().equals(recipient);
        if (villager.m_7141_().m_35571_() == VillagerInit.FREIGHT_BROKER.get()) return false;
        double dx = villager.m_20185_() - contract.x();
        double dz = villager.m_20189_() - contract.z();
        // Distances are compared squared so no square root is needed: a villager 60 blocks east
        // and 70 south of the destination gives 3600 + 4900 = 8500, accepted only if RANGE squared
        // is at least that.
        return dx * dx + dz * dz <= DeliveryMenu.RANGE * DeliveryMenu.RANGE;
    }

    private record Provider(Villager villager, IItemHandlerModifiable room) implements MenuProvider {

        @Override
        public Component m_5446_() {
            return Component.m_237115_("hyperdrive.gui.delivery");
        }

        @Nullable
        @Override
        public AbstractContainerMenu m_7208_(int id, Inventory inventory, Player player) {
            // The menu is built with the villager's entity id and the room chosen in openDelivery,
            // which is the zero-slot handler when no ship was found.
            return new DeliveryMenu(id, inventory, villager.m_19879_(), room);
        }
    }

    /** 仲介人の依頼一覧画面 */
    private record BrokerProvider(BlockPos pos, Villager villager) implements MenuProvider {

        @Override
        public Component m_5446_() {
            return Component.m_237115_("hyperdrive.gui.contracts");
        }

        @Nullable
        @Override
        public AbstractContainerMenu m_7208_(int id, Inventory inventory, Player player) {
            ServerLevel level = (ServerLevel) player.m_9236_();
            // Starts from an empty mutable list; offers arrive later through setOffers from
            // ContractRequests.
            CargoTerminalMenu menu = new CargoTerminalMenu(id, pos, new ArrayList<>(), level);
            menu.holdBroker(villager, player);
            return menu;
        }
    }

    /** 個人依頼を一件だけ載せた画面 */
    private record PersonalProvider(BlockPos pos, Villager villager,
                                    List<Contract> offers) implements MenuProvider {

        @Override
        public Component m_5446_() {
            return Component.m_237115_("hyperdrive.gui.personal");
        }

        @Nullable
        @Override
        public AbstractContainerMenu m_7208_(int id, Inventory inventory, Player player) {
            ServerLevel level = (ServerLevel) player.m_9236_();
            // Copied into an ArrayList because the list passed in is built with List.of and cannot
            // be modified.
            CargoTerminalMenu menu = new CargoTerminalMenu(id, pos, new ArrayList<>(offers), level);
            menu.asPersonal(villager.m_19879_());
            menu.holdBroker(villager, player);
            return menu;
        }
    }
}
