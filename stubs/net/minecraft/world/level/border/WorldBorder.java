// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.border.WorldBorder (host): the default border, centred at 0,0.
package net.minecraft.world.level.border;

public class WorldBorder {
    private static final double HALF_SIZE = 29_999_984;

    public boolean m_156093_(double x, double z) {
        return x >= -HALF_SIZE && x < HALF_SIZE && z >= -HALF_SIZE && z < HALF_SIZE;
    }
}
