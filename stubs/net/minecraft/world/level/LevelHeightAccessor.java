// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.LevelHeightAccessor (host): the build height range.
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    int m_141937_();

    int m_143344_();

    default int m_151558_() {
        return m_141937_() + m_143344_();
    }
}
