// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.npc.Villager (host): villager data, xp, trading partner; no AI.
package net.minecraft.world.entity.npc;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

import org.jetbrains.annotations.Nullable;

public class Villager extends Mob {
    private VillagerData data = new VillagerData(VillagerType.f_35821_, VillagerProfession.f_35585_, 1);
    private int xp;
    @Nullable private Player tradingPlayer;

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    public VillagerData m_7141_() { return data; }
    public void m_34375_(VillagerData data) { this.data = data; }
    public void m_35546_(int xp) { this.xp = xp; }

    public void m_7189_(@Nullable Player player) { tradingPlayer = player; }
    @Nullable public Player m_7962_() { return tradingPlayer; }

    /** As in the game, a new villager takes the villager type of the biome it spawns in. */
    @Override
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
                                  @Nullable SpawnGroupData group, @Nullable CompoundTag tag) {
        // The biome type is set for every spawn reason here, while the game does it only for
        // commands, spawn eggs, spawners and dispensers.
        data = data.m_35567_(VillagerType.m_204073_(level.m_6018_().m_204166_(m_20183_())));
        return super.m_6518_(level, difficulty, reason, group, tag);
    }

    @Override
    public CompoundTag saveData() {
        CompoundTag tag = super.saveData();
        // These are flat tags here, while the game nests type, profession and level in one
        // VillagerData compound.
        tag.m_128359_("Profession", String.valueOf(BuiltInRegistries.f_256735_.getKey(data.m_35571_())));
        tag.m_128359_("VillagerType", String.valueOf(BuiltInRegistries.registry(Registries.f_257019_.m_135782_()).getKey(data.m_35560_())));
        tag.m_128405_("Level", data.level);
        tag.m_128405_("Xp", xp);
        return tag;
    }

    @Override
    public void loadData(CompoundTag tag) {
        super.loadData(tag);
        VillagerType type = BuiltInRegistries.<VillagerType>registry(Registries.f_257019_.m_135782_())
                .m_6612_(ResourceLocation.m_135820_(tag.m_128461_("VillagerType"))).orElse(VillagerType.f_35821_);
        data = new VillagerData(type, BuiltInRegistries.f_256735_.m_7745_(ResourceLocation.m_135820_(tag.m_128461_("Profession"))),
                tag.m_128451_("Level"));
        xp = tag.m_128451_("Xp");
    }

    /** "entity.minecraft.villager", or with a profession "entity.<namespace>.villager.<path>". */
    @Override
    public Component m_7755_() {
        ResourceLocation id = BuiltInRegistries.f_256735_.getKey(data.m_35571_());
        if (id == null || data.m_35571_() == VillagerProfession.f_35585_) return super.m_7755_();
        // As Forge names it: a modded profession keeps its namespace after the vanilla prefix.
        return Component.m_237115_("entity.minecraft.villager." + ("minecraft".equals(id.m_135827_()) ? "" : id.m_135827_() + ".") + id.m_135815_());
    }
}
