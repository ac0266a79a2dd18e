// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.ai.navigation.PathNavigation (host): no pathfinding, so there is never a path to stop.
package net.minecraft.world.entity.ai.navigation;

public class PathNavigation {
    public void m_26573_() {}
}
