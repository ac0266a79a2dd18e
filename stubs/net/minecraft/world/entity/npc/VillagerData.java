// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.npc.VillagerData (host): type, profession and level, changed by copying.
package net.minecraft.world.entity.npc;

public class VillagerData {
    private final VillagerType type;
    private final VillagerProfession profession;
    /**
     * Unlike Minecraft's VillagerData, this stub has no getter for the level; only code in the
     * same package can read it.
     */
    final int level;

    public VillagerData(VillagerType type, VillagerProfession profession, int level) {
        this.type = type;
        this.profession = profession;
        this.level = Math.max(1, level);
    }

    public VillagerType m_35560_() { return type; }
    public VillagerProfession m_35571_() { return profession; }

    public VillagerData m_35567_(VillagerType type) { return new VillagerData(type, profession, level); }
    public VillagerData m_35565_(VillagerProfession profession) { return new VillagerData(type, profession, level); }
    public VillagerData m_35561_(int level) { return new VillagerData(type, profession, level); }

    @Override
    public String toString() { return type + " " + profession + " " + level; }
}
