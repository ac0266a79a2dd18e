// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.player.Player (host): profile, inventory, open menu, messages printed as the player sees them.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private final GameProfile profile;
    private final Inventory inventory = new Inventory(this);
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu f_36096_;

    public Player(Level level, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.profile = profile;
        this.uuid = profile.getId();
        inventoryMenu = new InventoryMenu(inventory);
        f_36096_ = inventoryMenu;
    }

    public GameProfile m_36316_() { return profile; }
    public Inventory m_150109_() { return inventory; }

    @Override
    public Component m_7755_() { return Component.m_237113_(profile.getName()); }

    @Override
    public void m_213846_(Component message) { System.out.println("[chat] " + message.getString()); }

    public void m_5661_(Component message, boolean actionBar) {
        System.out.println((actionBar ? "[actionbar] " : "[chat] ") + message.getString());
    }

    @Override
    protected ItemStack itemBySlot(EquipmentSlot slot) {
        // Armour slots also map to the offhand here, unlike the game, where each armour slot has
        // its own stack.
        return inventory.m_8020_(slot == EquipmentSlot.MAINHAND ? inventory.selected : Inventory.OFFHAND);
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        inventory.m_6836_(slot == EquipmentSlot.MAINHAND ? inventory.selected : Inventory.OFFHAND, stack);
    }

    /** Throws a stack on the ground at the player's feet, as the game does with what does not fit; it waits 40 ticks before it can be picked up. */
    public void m_36176_(ItemStack stack, boolean thrown) {
        // Ignores the flag and spawns the item at the feet with no motion, unlike the game, which
        // drops it from near the eyes with a push.
        if (stack.m_41619_()) return;
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20186_(), m_20189_(), stack);
        item.m_32010_(40);
        m_9236_().m_7967_(item);
    }

    @Override
    public CompoundTag saveData() {
        CompoundTag tag = super.saveData();
        tag.m_128365_("Inventory", inventory.save());
        return tag;
    }

    @Override
    public void loadData(CompoundTag tag) {
        super.loadData(tag);
        inventory.load(tag.m_128469_("Inventory"));
    }
}
