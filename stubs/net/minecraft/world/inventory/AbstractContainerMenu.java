// Stand-in for Minecraft 1.20.1 net.minecraft.world.inventory.AbstractContainerMenu (host): slots, data slots, clicks, and the sync to the client's copy.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractContainerMenu {
    @Nullable private final MenuType<?> menuType;
    public final int f_38840_;
    public final List<Slot> f_38839_ = new ArrayList<>();
    private final List<ContainerData> data = new ArrayList<>();
    private ItemStack carried = ItemStack.f_41583_;
    /** The client's copy of this menu, linked by whoever opens it there; broadcastChanges copies into it. */
    @Nullable public AbstractContainerMenu peer;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.f_38840_ = containerId;
    }

    /** The menu's type (null for the player's own inventory menu). */
    @Nullable public MenuType<?> getType() { return menuType; }

    /** The stack held on the cursor. */
    public ItemStack carried() { return carried; }

    protected Slot m_38897_(Slot slot) {
        slot.index = f_38839_.size();
        f_38839_.add(slot);
        return slot;
    }

    protected void m_38884_(ContainerData values) { data.add(values); }

    public Slot m_38853_(int index) { return f_38839_.get(index); }

    public abstract ItemStack m_7648_(Player player, int index);

    public abstract boolean m_6875_(Player player);

    /** Copies changed slots, and data values cut to shorts as the game's packet carries them, into the client's copy. */
    public void m_38946_() {
        if (peer == null) return;
        for (int i = 0; i < f_38839_.size() && i < peer.f_38839_.size(); i++) {
            ItemStack here = f_38839_.get(i).m_7993_();
            Slot there = peer.f_38839_.get(i);
            ItemStack seen = there.m_7993_();
            if (seen.m_41613_() != here.m_41613_() || !ItemStack.isSameItemSameTags(seen, here)) there.m_5852_(here.m_41777_());
        }
        for (int k = 0; k < data.size() && k < peer.data.size(); k++) {
            ContainerData from = data.get(k), to = peer.data.get(k);
            for (int i = 0; i < from.m_6499_() && i < to.m_6499_(); i++) {
                int value = (short) from.m_6413_(i);
                if (to.m_6413_(i) != value) to.m_8050_(i, value);
            }
        }
    }

    /** A click on a slot (-999: outside the window): PICKUP with button 0 (all) or 1 (half / one), or QUICK_MOVE (shift). */
    public void m_150399_(int slotId, int button, ClickType clickType, Player player) {
        if (clickType == ClickType.QUICK_MOVE) {
            if (slotId < 0 || !f_38839_.get(slotId).m_8010_(player)) return;
            Slot slot = f_38839_.get(slotId);
            ItemStack moved = m_7648_(player, slotId);
            while (!moved.m_41619_() && moved.getItem() == slot.m_7993_().getItem()) moved = m_7648_(player, slotId);
            return;
        }
        if (slotId == -999) {
            player.m_36176_(carried, false);
            carried = ItemStack.f_41583_;
            return;
        }
        if (slotId < 0) return;
        Slot slot = f_38839_.get(slotId);
        ItemStack inSlot = slot.m_7993_().m_41777_();
        if (inSlot.m_41619_()) {
            if (!carried.m_41619_() && slot.m_5857_(carried)) {
                slot.m_5852_(carried.split(Math.min(button == 0 ? carried.m_41613_() : 1, limit(slot, carried))));
            }
        } else if (slot.m_8010_(player)) {
            if (carried.m_41619_()) {
                carried = inSlot.split(button == 0 ? inSlot.m_41613_() : (inSlot.m_41613_() + 1) / 2);
                slot.m_5852_(inSlot.m_41619_() ? ItemStack.f_41583_ : inSlot);
            } else if (slot.m_5857_(carried)) {
                if (ItemStack.isSameItemSameTags(inSlot, carried)) {
                    int n = Math.min(button == 0 ? carried.m_41613_() : 1, limit(slot, carried) - inSlot.m_41613_());
                    if (n > 0) {
                        inSlot.grow(n);
                        carried.m_41774_(n);
                        slot.m_5852_(inSlot);
                    }
                } else if (carried.m_41613_() <= limit(slot, carried)) {
                    slot.m_5852_(carried);
                    carried = inSlot;
                }
            }
        }
        if (carried.m_41619_()) carried = ItemStack.f_41583_;
    }

    private static int limit(Slot slot, ItemStack stack) { return Math.min(slot.m_6641_(), stack.getMaxStackSize()); }

    /** Closing: what is on the cursor goes back to the player. */
    public void m_6877_(Player player) {
        if (!carried.m_41619_() && player instanceof ServerPlayer) player.m_150109_().placeItemBackInInventory(carried);
        carried = ItemStack.f_41583_;
    }

    /** The game's moveItemStackTo: merges into matching slots of [start, end), then fills the first empty slot that accepts it. */
    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.getMaxStackSize() > 1) {
            for (int i = reverse ? end - 1 : start; !stack.m_41619_() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
                Slot slot = f_38839_.get(i);
                ItemStack target = slot.m_7993_();
                if (target.m_41619_() || !ItemStack.isSameItemSameTags(stack, target)) continue;
                int room = limit(slot, stack) - target.m_41613_();
                if (room <= 0) continue;
                int n = Math.min(room, stack.m_41613_());
                target.grow(n);
                stack.m_41774_(n);
                slot.m_6654_();
                moved = true;
            }
        }
        for (int i = reverse ? end - 1 : start; !stack.m_41619_() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
            Slot slot = f_38839_.get(i);
            if (slot.m_6657_() || !slot.m_5857_(stack)) continue;
            slot.m_5852_(stack.split(Math.min(stack.m_41613_(), limit(slot, stack))));
            moved = true;
            break;
        }
        return moved;
    }

    /** Gives the container's contents back to the player (dropped if the player is dead or gone); the client copy keeps its own. */
    protected void m_150411_(Player player, Container container) {
        boolean gone = !player.m_6084_() || player instanceof ServerPlayer sp && sp.m_9232_();
        if (!gone && !(player instanceof ServerPlayer)) return;
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            if (stack.m_41619_()) continue;
            container.m_6836_(i, ItemStack.f_41583_);
            if (gone) player.m_36176_(stack, false); else player.m_150109_().placeItemBackInInventory(stack);
        }
    }
}
