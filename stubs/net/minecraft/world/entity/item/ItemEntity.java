// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.item.ItemEntity (host): a dropped stack lying in the level.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.valkyrienskies.mod.common.util.IEntityDraggingInformationProvider;

// Dragged along by Valkyrien Skies like every entity (see LivingEntity for why the interface sits here).
public class ItemEntity extends Entity implements IEntityDraggingInformationProvider {
    private ItemStack stack = ItemStack.f_41583_;
    /** Ticks until a player may pick the stack up. */
    private int pickupDelay;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        m_6034_(x, y, z);
        this.stack = stack;
    }

    /** The stack lying there (picked up by the launcher). */
    public ItemStack stack() { return stack; }

    public void m_32010_(int ticks) { pickupDelay = ticks; }

    public boolean m_32063_() { return pickupDelay > 0; }

    /** Stand-in helper: the item's tick, which counts its pickup delay down. */
    public void tick() {
        if (pickupDelay > 0) pickupDelay--;
    }

    @Override
    public CompoundTag saveData() {
        CompoundTag tag = super.saveData();
        tag.m_128365_("Item", stack.save(new CompoundTag()));
        tag.m_128405_("PickupDelay", pickupDelay);
        return tag;
    }

    @Override
    public void loadData(CompoundTag tag) {
        super.loadData(tag);
        stack = ItemStack.of(tag.m_128469_("Item"));
        pickupDelay = tag.m_128451_("PickupDelay");
    }

    @Override
    public Component m_7755_() { return Component.m_237113_(stack.m_41613_() + " " + stack.getItem()); }
}
