// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.WorldGenLevel (host): what structure pieces write into (here the server level itself).
package net.minecraft.world.level;

public interface WorldGenLevel extends ServerLevelAccessor {
    long m_7328_();
}
