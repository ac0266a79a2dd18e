// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.LivingEntity (host): health, death, equipment, head/body rotation, brain memories.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

import org.valkyrienskies.mod.common.util.IEntityDraggingInformationProvider;

// Valkyrien Skies mixes its dragging interface into every entity; the stand-in declares it on the concrete kinds,
// since javac (17) rejects the project's `Entity instanceof IEntityDraggingInformationProvider` test if Entity itself has it.
public class LivingEntity extends Entity implements IEntityDraggingInformationProvider {
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Brain<?> brain = new Brain<>();
    private float health;
    private float yHeadRot, yBodyRot;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        health = type.maxHealth();
    }

    @Override
    public boolean m_6084_() { return super.m_6084_() && health > 0; }

    public Brain<?> m_6274_() { return brain; }
    public boolean m_5803_() { return false; }
    public boolean m_6162_() { return false; }

    @Override
    public void m_5616_(float yHeadRot) { this.yHeadRot = yHeadRot; }
    @Override
    public void m_5618_(float yBodyRot) { this.yBodyRot = yBodyRot; }

    public ItemStack m_21120_(InteractionHand hand) {
        return itemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }
    public ItemStack m_21205_() { return m_21120_(InteractionHand.MAIN_HAND); }
    public ItemStack m_21206_() { return m_21120_(InteractionHand.OFF_HAND); }

    protected ItemStack itemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }

    /** Kills it as /kill does: health to 0, Forge's LivingDeathEvent, then drops and removal unless the event is cancelled. */
    public void kill() {
        if (!m_6084_()) return;
        health = 0;
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this))) {
            health = 1;
            return;
        }
        dropOnDeath();
        // Removal happens at once here, whereas in the game a dead living entity stays through its
        // 20-tick death animation before it is removed.
        m_146870_();
    }

    protected void dropOnDeath() {}

    @Override
    public CompoundTag saveData() {
        CompoundTag tag = super.saveData();
        tag.m_128347_("Health", health);
        // The game saves held items as a HandItems list and brain memories under Brain, so these
        // per-slot tags and the JobSite compound do not match its save format.
        for (EquipmentSlot slot : EquipmentSlot.values()) tag.m_128365_(slot.name(), equipment.getOrDefault(slot, ItemStack.f_41583_).save(new CompoundTag()));
        brain.m_21952_(MemoryModuleType.f_26360_).ifPresent(site -> {
            CompoundTag pos = new CompoundTag();
            pos.m_128405_("X", site.m_122646_().m_123341_());
            pos.m_128405_("Y", site.m_122646_().m_123342_());
            pos.m_128405_("Z", site.m_122646_().m_123343_());
            tag.m_128365_("JobSite", pos);
        });
        return tag;
    }

    @Override
    public void loadData(CompoundTag tag) {
        super.loadData(tag);
        health = (float) tag.m_128459_("Health");
        for (EquipmentSlot slot : EquipmentSlot.values()) equipment.put(slot, ItemStack.of(tag.m_128469_(slot.name())));
        if (tag.m_128441_("JobSite")) {
            CompoundTag pos = tag.m_128469_("JobSite");
            BlockPos site = new BlockPos(pos.m_128451_("X"), pos.m_128451_("Y"), pos.m_128451_("Z"));
            brain.m_21879_(MemoryModuleType.f_26360_, GlobalPos.m_122643_(m_9236_().m_46472_(), site));
        }
    }
}
