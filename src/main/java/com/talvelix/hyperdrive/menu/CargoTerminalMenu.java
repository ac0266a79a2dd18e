package com.talvelix.hyperdrive.menu;

import com.talvelix.hyperdrive.blockentity.CargoTerminalBlockEntity;
import com.talvelix.hyperdrive.courier.Attention;
import com.talvelix.hyperdrive.courier.Berth;
import com.talvelix.hyperdrive.courier.Contract;
import com.talvelix.hyperdrive.courier.ContractBoard;
import com.talvelix.hyperdrive.init.ItemInit;
import com.talvelix.hyperdrive.init.MenuInit;
import com.talvelix.hyperdrive.item.CargoItem;
import com.talvelix.hyperdrive.ship.Reach;
import com.talvelix.hyperdrive.ship.Ships;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.valkyrienskies.core.api.ships.LoadedServerShip;

/** The open terminal: the contracts on offer and taking one onto a docked ship. */
public class CargoTerminalMenu extends AbstractContainerMenu {

    private final BlockPos pos;
    /**
     * Stays -1 until holdBroker binds a villager.
     */
    private int brokerId = -1;
    private List<Contract> offers;
    private final @Nullable ServerLevel serverLevel;
    private int fame;
    /**
     * -1 means the board; 0 or above is a villager's personal request.
     */
    private int personalId = -1;
    private int freeVolume;
    private boolean ready;

    /** Client side, from the same packet that opens the menu. */
    public CargoTerminalMenu(int id, Inventory inventory, FriendlyByteBuf buf) {
        // Read in the order write() puts them: position, offers, fame, then personalId.
        this(id, buf.m_130135_(), readOffers(buf), null);
        this.fame = buf.m_130242_();
        this.personalId = buf.m_130242_();
    }

    /** Whether this menu is about a villager's personal request. */
    public boolean isPersonal() {
        return personalId >= 0;
    }

    /** Binds the menu to a villager's personal request instead of the board. */
    public void asPersonal(int villagerId) {
        personalId = villagerId;
    }

    public int fame() {
        return fame;
    }

    /** Fills in the offers, the player's fame and the free volume. */
    public void setOffers(List<Contract> offers, int fame, int freeVolume) {
        this.offers = offers;
        this.fame = fame;
        this.freeVolume = freeVolume;
        // Until this runs on the server, offers is the empty list from server().
        this.ready = true;
    }

    /** Free volume in the holds. */
    public int freeVolume() {
        return freeVolume;
    }

    /** False until the offers have been filled in. */
    public boolean ready() {
        return ready;
    }

    /** Main constructor; serverLevel is null on the client. */
    public CargoTerminalMenu(int id, BlockPos pos, List<Contract> offers, @Nullable ServerLevel serverLevel) {
        super(MenuInit.CARGO_TERMINAL.get(), id);
        this.pos = pos;
        this.offers = offers;
        this.serverLevel = serverLevel;
    }

    /** Server side: starts with no offers; they are filled in later. */
    public static CargoTerminalMenu server(int id, Inventory inventory, CargoTerminalBlockEntity terminal) {
        // A mutable list, because take() removes the taken contract from it.
        return new CargoTerminalMenu(id, terminal.m_58899_(), new ArrayList<>(), (ServerLevel) terminal.m_58904_());
    }

    public static void write(FriendlyByteBuf buf, BlockPos pos, List<Contract> offers, int fame) {
        // Writes -1 for personalId, so the client opens on the board.
        write(buf, pos, offers, fame, -1);
    }

    /** Writes the opening packet; personalId is -1 when the menu is not about a villager's request. */
    public static void write(FriendlyByteBuf buf, BlockPos pos, List<Contract> offers, int fame, int personalId) {
        buf.m_130064_(pos);
        buf.m_130130_(offers.size());
        for (Contract contract : offers) {
            buf.m_130079_(contract.save());
        }
        buf.m_130130_(fame);
        buf.m_130130_(personalId);
    }

    private static List<Contract> readOffers(FriendlyByteBuf buf) {
        int count = buf.m_130242_();
        List<Contract> out = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            net.minecraft.nbt.CompoundTag tag = buf.m_130260_();
            // A null tag is skipped, so the list can be shorter than count.
            if (tag != null) {
                out.add(Contract.load(tag));
            }
        }
        return out;
    }

    public List<Contract> offers() {
        return offers;
    }

    /** The villager the menu was opened on (held by attention while this is up). */
    public void holdBroker(Villager villager, Player player) {
        this.brokerId = villager.m_19879_();
        Attention.hold(villager, player);
    }

    @Override
    public void m_6877_(@NotNull Player who) {
        super.m_6877_(who);
        // Only a menu bound by holdBroker has a villager to release.
        if (brokerId >= 0 && !who.m_9236_().f_46443_) {
            Attention.release(Attention.byId(who.m_9236_(), brokerId), who);
        }
    }

    /** Takes a contract without a chosen ship, so the player is offered the berths. */
    public void take(ServerPlayer player, long id) {
        // A ship id of 0 means none chosen, which leads to the berth offer instead of loading.
        take(player, id, 0);
    }

    /** Accepts a contract onto a chosen ship without an open menu. */
    public static void accept(ServerLevel level, BlockPos terminal, ServerPlayer player, long contractId, long shipId) {
        // A throwaway menu with id -1 and no offers. take() therefore finds the contract through
        // the villager or the board.
        new CargoTerminalMenu(-1, terminal, new ArrayList<>(), level).take(player, contractId, shipId);
    }

    /** Accepts a villager's personal request onto a chosen ship. */
    public static void acceptPersonal(ServerLevel level, BlockPos at, ServerPlayer player, int villagerId,
                                      long contractId, long shipId) {
        CargoTerminalMenu menu = new CargoTerminalMenu(-1, at, new ArrayList<>(), level);
        menu.asPersonal(villagerId);
        menu.take(player, contractId, shipId);
    }

    /**
     * Takes the contract with the given id. With no ship chosen the player is
     * offered the fitting berths; otherwise the cargo is loaded into the holds
     * of the chosen ship.
     */
    public void take(ServerPlayer player, long id, long chosen) {
        if (serverLevel == null) {
            return;
        }
        // A personal order lives on the villager, not on the board.
        Contract contract = offers.stream().filter(c -> c.id() == id).findFirst().orElse(null);
        if (contract == null && personalId >= 0) {
            net.minecraft.world.entity.Entity villager = serverLevel.m_6815_(personalId);
            contract = villager == null ? null
                    : com.talvelix.hyperdrive.courier.PersonalRequests.of(serverLevel, villager.m_20148_());
        }
        if (contract == null) {
            contract = ContractBoard.get(serverLevel).offers(serverLevel, pos).stream()
                    .filter(c -> c.id() == id).findFirst().orElse(null);
        }
        if (contract == null) {
            player.m_213846_(net.minecraft.network.chat.Component.m_237115_("hyperdrive.msg.contract_gone"));
            return;
        }
        ContractBoard board = ContractBoard.get(serverLevel);

        // A contract above the player's fame is not given out.
        int fame = board.fame(player.m_20148_());
        int needed = ContractBoard.requiredFame(contract.band());
        if (fame < needed) {
            player.m_213846_(net.minecraft.network.chat.Component.m_237110_(
                    "hyperdrive.msg.fame_required", needed, fame));
            return;
        }

        int volume = com.talvelix.hyperdrive.blockentity.CargoHoldBlockEntity.volume(contract);
        List<Berth.Candidate> berths = Berth.candidates(serverLevel, pos, volume);
        if (berths.isEmpty()) {
            // Tells the nearest reason no berth fits.
            Berth.Refusal fault = Berth.nearestFault(serverLevel, pos, volume);
            player.m_213846_(fault == null
                    ? net.minecraft.network.chat.Component.m_237115_("hyperdrive.msg.berth_none")
                    : net.minecraft.network.chat.Component.m_237110_(fault.key(), fault.amount()));
            return;
        }
        // Some bands only go on ships without a drive.
        if (contract.band().needsDriveless()) {
            // This filter runs before the chosen-ship filter. A chosen ship with a drive gets the
            // driveless message, not berth_gone.
            berths = berths.stream()
                    .filter(b -> Berth.driveless(serverLevel, b.shipId())).toList();
            if (berths.isEmpty()) {
                player.m_213846_(net.minecraft.network.chat.Component.m_237115_("hyperdrive.msg.errand_needs_driveless"));
                return;
            }
        }

        // A chosen ship must still be among the berths.
        if (chosen != 0) {
            berths = berths.stream().filter(b -> b.shipId() == chosen).toList();
            if (berths.isEmpty()) {
                player.m_213846_(net.minecraft.network.chat.Component.m_237115_("hyperdrive.msg.berth_gone"));
                return;
            }
            // The chosen ship's holds must have room for the volume.
            Berth.Candidate picked = berths.get(0);
            if (!Berth.fits(picked.holds(), volume)) {
                player.m_213846_(net.minecraft.network.chat.Component.m_237110_(
                        picked.holds().isEmpty() ? "hyperdrive.msg.berth_no_hold"
                                : "hyperdrive.msg.berth_no_room", volume));
                return;
            }
        }

        if (chosen == 0) {
            com.talvelix.hyperdrive.courier.Picking.offer(player,
                    new com.talvelix.hyperdrive.courier.Picking.Pending(
                            personalId >= 0 ? com.talvelix.hyperdrive.courier.Picking.Kind.PERSONAL
                                    : com.talvelix.hyperdrive.courier.Picking.Kind.TAKE,
                            serverLevel.m_46472_(), pos, id, personalId), berths);
            return;
        }

        // The ship is chosen: take the contract off the villager or the board.
        LoadedServerShip ship = Ships.byId(serverLevel, berths.get(0).shipId());
        // A ship that is no longer loaded ends the call without a message, before the contract
        // leaves the villager or the board.
        if (ship == null) {
            return;
        }

        if (personalId >= 0) {
            net.minecraft.world.entity.Entity villager = serverLevel.m_6815_(personalId);
            // The request is looked up again because it may have been taken since the first
            // lookup.
            if (villager == null || com.talvelix.hyperdrive.courier.PersonalRequests
                    .of(serverLevel, villager.m_20148_()) == null) {
                player.m_213846_(net.minecraft.network.chat.Component.m_237115_(
                        "hyperdrive.msg.contract_taken"));
                return;
            }
            board.clearPersonal(villager.m_20148_());
        } else if (!board.take(serverLevel, pos, id)) {
            player.m_213846_(net.minecraft.network.chat.Component.m_237115_(
                    "hyperdrive.msg.contract_taken"));
            return;
        }
        // The issued contract's deadline counts from now.
        Contract issued = new Contract(contract.id(), contract.band(), contract.dimension(),
                contract.x(), contract.z(), serverLevel.m_46467_() + contract.band().deadlineTicks(), contract.reward(),
                contract.rewardCount(), contract.reward2(), contract.story(), contract.unofficial());
        net.minecraft.world.item.ItemStack cargo = CargoItem.of(
                new net.minecraft.world.item.ItemStack(ItemInit.CARGO.get()), issued);

        // If the holds do not take the cargo, the contract goes back where it came from.
        List<com.talvelix.hyperdrive.blockentity.CargoHoldBlockEntity> holds
                = com.talvelix.hyperdrive.courier.CargoHolds.find(serverLevel, ship);
        // The contract is off the villager or the board by this point, so a failed load must put
        // it back. A personal request is put back only while the villager is still found.
        if (!com.talvelix.hyperdrive.courier.CargoHolds.load(holds, cargo)) {
            if (personalId >= 0) {
                net.minecraft.world.entity.Entity villager = serverLevel.m_6815_(personalId);
                if (villager != null) {
                    board.restorePersonal(villager.m_20148_(), contract);
                }
            } else {
                board.restore(serverLevel, pos, contract);
            }
            player.m_213846_(net.minecraft.network.chat.Component.m_237110_(
                    "hyperdrive.msg.berth_no_room", volume));
            return;
        }
        // Recorded as accepted only after the cargo is in a hold.
        board.accept(player.m_20148_(), issued);
        com.talvelix.hyperdrive.progress.Advancements.grant(player, "errand");
        player.m_213846_(net.minecraft.network.chat.Component.m_237110_(
                "hyperdrive.msg.loaded", "#" + ship.getId()));
        offers.remove(contract);
    }

    @Override
    public @NotNull ItemStack m_7648_(@NotNull Player player, int slot) {
        return ItemStack.f_41583_;
    }

    @Override
    public boolean m_6875_(Player player) {
        return Reach.holds(player, serverLevel, null, pos);
    }
}
