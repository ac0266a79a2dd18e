// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.ServerLevelAccessor (host): a level access that knows its server level.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

public interface ServerLevelAccessor extends LevelAccessor {
    ServerLevel m_6018_();
}
