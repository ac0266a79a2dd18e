// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.player.Inventory (host): 36 main slots (0-8 the hotbar), 4 armour, 1 offhand.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int OFFHAND = 40;
    public final List<ItemStack> f_35974_ = new ArrayList<>(Collections.nCopies(36, ItemStack.f_41583_));
    private final List<ItemStack> armor = new ArrayList<>(Collections.nCopies(4, ItemStack.f_41583_));
    private ItemStack offhand = ItemStack.f_41583_;
    public final Player f_35978_;
    /** The selected hotbar slot, 0-8. */
    public int selected;

    public Inventory(Player player) {
        this.f_35978_ = player;
    }

    @Override
    public int m_6643_() { return 41; }

    @Override
    public ItemStack m_8020_(int slot) {
        if (slot < 36) return f_35974_.get(slot);
        // Any slot above 40 gives the offhand stack, unlike the game, which gives the empty stack
        // there.
        return slot < 40 ? armor.get(slot - 36) : offhand;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        if (slot < 36) f_35974_.set(slot, stack);
        else if (slot < 40) armor.set(slot - 36, stack);
        else offhand = stack;
    }

    /** Merges into matching stacks (the selected one first), then fills free main slots; false when some is left over. */
    public boolean m_150079_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        List<Integer> order = new ArrayList<>();
        order.add(selected);
        order.add(OFFHAND);
        for (int i = 0; i < 36; i++) order.add(i);
        for (int i : order) {
            ItemStack held = m_8020_(i);
            if (!held.m_41619_() && ItemStack.isSameItemSameTags(held, stack)) {
                int moved = Math.min(stack.m_41613_(), held.getMaxStackSize() - held.m_41613_());
                if (moved > 0) {
                    held.grow(moved);
                    stack.m_41774_(moved);
                }
            }
            if (stack.m_41619_()) return true;
        }
        for (int i = 0; i < 36 && !stack.m_41619_(); i++) {
            if (f_35974_.get(i).m_41619_()) {
                f_35974_.set(i, stack.split(Math.min(stack.m_41613_(), stack.getMaxStackSize())));
            }
        }
        // True only when the whole stack fit, unlike the game's add, which gives true when any
        // part of it was added.
        return stack.m_41619_();
    }

    /** The game's placeItemBackInInventory: adds what fits and drops the rest at the player's feet. */
    public void placeItemBackInInventory(ItemStack stack) {
        m_150079_(stack);
        f_35978_.m_36176_(stack, false);
    }

    /**
     * Does nothing, unlike the game, which counts each change here.
     */
    @Override
    public void m_6596_() {}

    CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        for (int i = 0; i < m_6643_(); i++) {
            if (!m_8020_(i).m_41619_()) tag.m_128365_(Integer.toString(i), m_8020_(i).save(new CompoundTag()));
        }
        tag.m_128405_("Selected", selected);
        return tag;
    }

    void load(CompoundTag tag) {
        for (int i = 0; i < m_6643_(); i++) {
            String key = Integer.toString(i);
            m_6836_(i, tag.m_128441_(key) ? ItemStack.of(tag.m_128469_(key)) : ItemStack.f_41583_);
        }
        selected = tag.m_128451_("Selected");
    }
}
