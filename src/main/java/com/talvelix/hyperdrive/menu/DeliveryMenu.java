package com.talvelix.hyperdrive.menu;

import com.talvelix.hyperdrive.courier.Attention;
import com.talvelix.hyperdrive.courier.Contract;
import com.talvelix.hyperdrive.courier.ContractBoard;
import com.talvelix.hyperdrive.courier.Inspection;
import com.talvelix.hyperdrive.courier.Stories;
import com.talvelix.hyperdrive.init.ItemInit;
import com.talvelix.hyperdrive.init.MenuInit;
import com.talvelix.hyperdrive.init.VillagerInit;
import com.talvelix.hyperdrive.item.CargoItem;
import com.talvelix.hyperdrive.progress.Advancements;

import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.items.IItemHandlerModifiable;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.items.SlotItemHandler;

import org.jetbrains.annotations.NotNull;

/**
 * Hand a shipment to the contract's recipient.
 *
 * <p>One slot takes the shipment; below it sits the villager's hold, from which
 * unofficial cargo cannot be picked up.
 */
public class DeliveryMenu extends AbstractContainerMenu {

    /** Max horizontal distance between the recipient and the contract's destination. */
    public static final double RANGE = 96.0;

    /** The shipment slot's container: it only accepts cargo under a contract. */
    private final SimpleContainer submitted = new SimpleContainer(1) {
        // The container rejects non-contract cargo too, besides the slot's own check.
        @Override
        public boolean m_7013_(int slot, ItemStack stack) {
            return CargoItem.contract(stack) != null;
        }
    };

    private final Player player;

    /**
     * Used to look the villager up for the validity check and to free it on close.
     */
    private final int villagerId;

    /** The villager's hold. */
    private final IItemHandlerModifiable room;

    /** Share of durability a used reward keeps at full quality. */
    public static final double USED_SHARE = 0.5;

    /** Least share of durability a used reward keeps. */
    private static final double WEAK_FLOOR = 0.25;

    /** Squared distance within which the villager stays reachable. */
    private static final double REACH_SQR = 64.0;

    /**
     * Client side: reads the villager id and then the hold's slot count, so the sender must write
     * them in that order.
     */
    public DeliveryMenu(int id, Inventory inventory, FriendlyByteBuf buf) {
        this(id, inventory, buf.m_130242_(), new ItemStackHandler(buf.m_130242_()));
    }

    public DeliveryMenu(int id, Inventory inventory, int villagerId,
                        IItemHandlerModifiable room) {
        super(MenuInit.DELIVERY.get(), id);
        this.player = inventory.f_35978_;
        this.villagerId = villagerId;
        this.room = room;

        // The shipment slot only accepts cargo under a contract.
        m_38897_(new Slot(submitted, 0, 80, 20) {
            @Override
            public boolean m_5857_(@NotNull ItemStack stack) {
                return CargoItem.contract(stack) != null;
            }
        });

        // The villager's hold: unofficial cargo in it cannot be picked up.
        for (int slot = 0; slot < room.getSlots(); slot++) {
            // Nine slots per row, 18 pixels apart: hold slot 10 lands at x 26, y 62.
            m_38897_(new SlotItemHandler(room, slot, 8 + slot % 9 * 18, 44 + slot / 9 * 18) {
                @Override
                public boolean m_8010_(@NotNull Player who) {
                    Contract aboard = CargoItem.contract(m_7993_());
                    return aboard == null || !aboard.unofficial();
                }
            });
        }

        // Player inventory starts 12 pixels under the hold, e.g. five hold slots fill one row,
        // giving 74; the hotbar sits 58 below.
        int inventoryY = 44 + holdRows() * 18 + 12;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                m_38897_(new Slot(inventory, column + row * 9 + 9,
                        8 + column * 18, inventoryY + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            m_38897_(new Slot(inventory, column, 8 + column * 18, inventoryY + 58));
        }
    }

    /** The hold's height in rows of nine, so the screen draws the same panel the
     *  layout uses. */
    public int holdRows() {
        // Rounds up to whole rows: 10 slots make 2 rows, 9 make 1, none make 0.
        return room.getSlots() == 0 ? 0 : (room.getSlots() + 8) / 9;
    }

    public int holdSlots() {
        return room.getSlots();
    }

    public int villagerId() {
        return villagerId;
    }

    /**
     * Each failed check returns its message and leaves the shipment in its slot; the shipment is
     * taken only once every check has passed.
     */
    public Component deliver(ServerPlayer sender, Villager villager, String dimension) {
        Vec3 position = villager.m_20182_();

        ItemStack stack = submitted.m_8020_(0);
        Contract contract = CargoItem.contract(stack);
        if (contract == null) return Component.m_237115_("hyperdrive.msg.deliver_empty");
        if (!contract.dimension().equals(dimension))
            return Component.m_237115_("hyperdrive.msg.deliver_wrong_dimension");
        UUID recipient = CargoItem.recipient(stack);
        if (recipient != null && !villager.m_20148_().equals(recipient))
            return Component.m_237115_("hyperdrive.msg.deliver_wrong_person");
        // Horizontal distance from the recipient to the contract's destination.
        double dx = position.f_82479_ - contract.x();
        double dz = position.f_82481_ - contract.z();
        // Compares squares to avoid a root, against 96 * 96 = 9216; the reported distance is
        // truncated to whole blocks.
        if (dx * dx + dz * dz > RANGE * RANGE)
            return Component.m_237110_("hyperdrive.msg.deliver_wrong_place",
                    (int) Math.sqrt(dx * dx + dz * dz), contract.x(), contract.z());
        // Unofficial cargo can be held up by an inspection.
        if (contract.unofficial()) {
            String block = Inspection.blocking((ServerLevel) sender.m_9236_(), sender);
            if (block != null) return Component.m_237115_(block);
        }

        // Only the player holding the contract may deliver it.
        ServerLevel ledgerLevel = (ServerLevel) sender.m_9236_();
        ContractBoard ledger = ContractBoard.get(ledgerLevel);
        UUID holder = ledger.holderOf(contract.id());
        // With no recorded holder, anyone may deliver.
        if (holder != null && !holder.equals(sender.m_20148_())) {
            ServerPlayer other = sender.f_8924_.m_6846_().m_11259_(holder);
            return Component.m_237110_("hyperdrive.msg.deliver_not_yours",
                    other == null ? Component.m_237115_("hyperdrive.msg.someone_else") : other.m_5446_());
        }

        // A late delivery caps the quality at half.
        boolean late = contract.remaining(sender.m_9236_().m_46467_()) < 0;
        // Quality 0.8 delivered late pays 0.5, on time 0.8.
        double quality = Math.min(CargoItem.quality(stack), late ? 0.5 : 1.0);
        int cargoWear = CargoItem.wear(stack);
        // From here the cargo is consumed whatever settling returns.
        submitted.m_6836_(0, ItemStack.f_41583_);

        ContractBoard board = ContractBoard.get((ServerLevel) sender.m_9236_());
        boolean exact = cargoWear == 0;
        boolean accepted = board.settle(sender.m_20148_(), contract.id());
        // A refused settlement only reads the fame, yet the reward below is still paid. A late
        // delivery always adds fame as not exact.
        int fame = !accepted ? board.fame(sender.m_20148_())
                : late ? board.addFame(sender.m_20148_(), false) : board.addFame(sender.m_20148_(), exact);
        Advancements.grant(sender, "deliver");
        Advancements.fame(sender, fame);

        // The quality is further scaled by the fame-based pay factor.
        giveReward(sender, contract, quality * ContractBoard.famePay(fame));

        sender.m_213846_(Component.m_237110_("hyperdrive.msg.said",
                villager.m_5446_(), Component.m_237115_(Stories.receipt(contract.story()))));
        sender.m_213846_(Component.m_237110_("hyperdrive.msg.fame_now", fame));
        if (contract.unofficial()) Inspection.settled(sender);
        offerReturnWork(sender, position, villager);

        if (cargoWear > 0)
            return Component.m_237110_("hyperdrive.msg.deliver_worn", (int) (quality * 100));
        return late ? Component.m_237115_("hyperdrive.msg.deliver_late") : Component.m_237115_("hyperdrive.msg.deliver_done");
    }

    /** Points the player to more work: at the recipient itself if it is a freight
     *  broker, otherwise at any freight broker near the delivery spot. */
    private static void offerReturnWork(ServerPlayer sender, Vec3 position, Villager customer) {
        ServerLevel level = sender.m_284548_();
        if (customer != null
                && customer.m_7141_().m_35571_() == VillagerInit.FREIGHT_BROKER.get()) {
            sender.m_213846_(Component.m_237115_("hyperdrive.msg.return_work_self"));
            return;
        }
        AABB near = new AABB(position, position).m_82400_(BROKER_LOOK);
        boolean broker = !level
                .m_6443_(Villager.class, near,
                        villager -> villager.m_7141_().m_35571_() == VillagerInit.FREIGHT_BROKER.get())
                .isEmpty();
        if (broker) sender.m_213846_(Component.m_237115_("hyperdrive.msg.return_work"));
    }

    /**
     * How far around the delivery spot a freight broker is looked for.
     */
    private static final double BROKER_LOOK = 64.0;

    /** Pays emeralds, the reward item, fuel and any second reward item, all scaled
     *  by the given quality. */
    private static void giveReward(ServerPlayer sender, Contract contract, double quality) {
        // Rounded, and nothing is added when it rounds to zero emeralds.
        int emeralds = (int) Math.round(ContractBoard.payment(contract.band(), contract.unofficial()) * quality);
        if (emeralds > 0) give(sender, new ItemStack(Items.f_42616_, emeralds));

        Item freight = BuiltInRegistries.f_257033_.m_7745_(contract.reward());
        // Never fewer than one item: 5 items at quality 0.3 gives 2, at 0.05 still 1.
        ItemStack goods = new ItemStack(freight, Math.max(1, (int) Math.round(contract.rewardCount() * quality)));
        used(goods, quality);
        give(sender, goods);

        // Fuel on top, by the contract's band.
        int coax = (int) Math.round(ContractBoard.fuelReward(contract.band()) * quality);
        if (coax > 0) give(sender, new ItemStack(ItemInit.COAXIUM.get(), coax));

        // The optional second reward is worn the same way.
        if (contract.reward2() != null) {
            // The second reward is always a single item; only its wear follows the quality.
            ItemStack second = new ItemStack(BuiltInRegistries.f_257033_.m_7745_(contract.reward2()));
            used(second, quality);
            give(sender, second);
        }
    }

    /** Adds the stack to the player's inventory; what does not fit lands at their feet. */
    private static void give(ServerPlayer sender, ItemStack stack) {
        if (!sender.m_150109_().m_150079_(stack)) sender.m_36176_(stack, false);
    }

    /** Wears a damageable reward by quality: it keeps {@link #USED_SHARE} of its
     *  durability scaled by quality, never less than {@link #WEAK_FLOOR}. */
    private static void used(ItemStack stack, double quality) {
        if (!stack.m_41763_()) return;
        // Quality 1.0 keeps half, and anything under 0.5 keeps the quarter floor.
        double kept = Math.max(WEAK_FLOOR, USED_SHARE * quality);
        // Damage is capped at one below the maximum so at least one point of durability remains;
        // e.g. a maximum of 250 keeping 0.5 takes 125 damage.
        stack.m_41721_(Math.min(stack.m_41776_() - 1,
                (int) (stack.m_41776_() * (1.0 - kept))));
    }

    @Override
    public void m_6877_(@NotNull Player player) {
        super.m_6877_(player);
        m_150411_(player, submitted);
        // Frees the villager again on the server.
        if (!player.m_9236_().f_46443_)
            Attention.release(Attention.byId(player.m_9236_(), villagerId), player);
    }

    @Override
    public @NotNull ItemStack m_7648_(@NotNull Player player, int index) {
        Slot slot = this.f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack copy = stack.m_41777_();
        // Slot 0 is the shipment, 1 up to hold - 1 the villager's hold, the rest the player's.
        int hold = 1 + holdSlots();
        // The shipment goes to the hold or the player; hold items try the shipment slot and then
        // the player; player items try the shipment slot and then the hold.
        if (index == 0) {
            if (!m_38903_(stack, 1, this.f_38839_.size(), true)) return ItemStack.f_41583_;
        } else if (index < hold) {
            if (!m_38903_(stack, 0, 1, false)
                    && !m_38903_(stack, hold, this.f_38839_.size(), true))
                return ItemStack.f_41583_;
        } else if (!m_38903_(stack, 0, 1, false)
                && !m_38903_(stack, 1, hold, false)) {
            return ItemStack.f_41583_;
        }
        if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_); else slot.m_6654_();
        return copy;
    }

    @Override
    public boolean m_6875_(@NotNull Player player) {
        // The villager must be alive and within reach of the player.
        if (!player.m_6084_()) return false;
        Entity villager =
                player.m_9236_().m_6815_(villagerId);
        // 64 squared is a reach of 8 blocks.
        return villager != null && villager.m_6084_() && villager.m_20280_(player) <= REACH_SQR;
    }
}
