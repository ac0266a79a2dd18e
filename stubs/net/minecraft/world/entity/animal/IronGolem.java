// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.animal.IronGolem (host): a mob with the neutral mob's persistent anger.
package net.minecraft.world.entity.animal;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class IronGolem extends Mob {
    @Nullable private UUID angerTarget;

    public IronGolem(EntityType<? extends IronGolem> type, Level level) {
        super(type, level);
    }

    public void m_6925_(@Nullable UUID target) { angerTarget = target; }
    @Nullable public UUID m_6120_() { return angerTarget; }
    /** Starts the anger timer; without AI ticks anger never runs out, so there is nothing to count. */
    public void m_6825_() {}

    @Override
    public CompoundTag saveData() {
        CompoundTag tag = super.saveData();
        if (angerTarget != null) tag.m_128362_("AngryAt", angerTarget);
        return tag;
    }

    @Override
    public void loadData(CompoundTag tag) {
        super.loadData(tag);
        angerTarget = tag.m_128403_("AngryAt") ? tag.m_128342_("AngryAt") : null;
    }

    public void m_21662_() {
        angerTarget = null;
        m_6710_(null);
    }
}
