// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.Mob (host): target, persistence, drop chances, navigation/look/sensing without AI.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Containers;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

import org.jetbrains.annotations.Nullable;

public class Mob extends LivingEntity {
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);
    private final PathNavigation navigation = new PathNavigation();
    private final LookControl lookControl = new LookControl(this);
    private final Sensing sensing = new Sensing(this);
    @Nullable private LivingEntity target;
    private boolean persistenceRequired;

    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    public PathNavigation m_21573_() { return navigation; }
    public LookControl m_21563_() { return lookControl; }
    public Sensing m_21574_() { return sensing; }

    public void m_6710_(@Nullable LivingEntity target) { this.target = target; }
    /** The current attack target, for the launcher's entity listing. */
    @Nullable public LivingEntity target() { return target; }

    public void m_21530_() { persistenceRequired = true; }
    public void m_21409_(EquipmentSlot slot, float chance) { dropChances.put(slot, chance); }

    /** Spawn set-up; without spawn rules or equipment tables it only faces the body and head along the yaw. */
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
                                  @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        m_5616_(m_146908_());
        m_5618_(m_146908_());
        return data;
    }

    @Override
    public CompoundTag saveData() {
        CompoundTag tag = super.saveData();
        tag.m_128379_("PersistenceRequired", persistenceRequired);
        for (Map.Entry<EquipmentSlot, Float> e : dropChances.entrySet()) tag.m_128347_("DropChance" + e.getKey(), e.getValue());
        return tag;
    }

    @Override
    public void loadData(CompoundTag tag) {
        super.loadData(tag);
        persistenceRequired = tag.m_128471_("PersistenceRequired");
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (tag.m_128441_("DropChance" + slot)) dropChances.put(slot, (float) tag.m_128459_("DropChance" + slot));
        }
    }

    @Override
    protected void dropOnDeath() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = itemBySlot(slot);
            float chance = dropChances.getOrDefault(slot, 0.085f);
            // The game drops only if a player hit recently or the chance is above 1, skips items
            // with curse of vanishing and adds a looting bonus, while this stub rolls the chance
            // alone.
            if (!stack.m_41619_() && m_9236_().m_213780_().m_188501_() < chance) {
                Containers.m_18992_(m_9236_(), m_20185_(), m_20186_(), m_20189_(), stack);
                m_8061_(slot, ItemStack.f_41583_);
            }
        }
    }
}
