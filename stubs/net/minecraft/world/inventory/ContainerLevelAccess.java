// Stand-in for Minecraft 1.20.1 net.minecraft.world.inventory.ContainerLevelAccess (host): the level and position a menu belongs to, if any.
package net.minecraft.world.inventory;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public interface ContainerLevelAccess {
    ContainerLevelAccess f_39287_ = new ContainerLevelAccess() {};

    static ContainerLevelAccess m_39289_(Level level, BlockPos pos) {
        return new ContainerLevelAccess() {
            @Override
            public String toString() { return pos + " in " + level; }
        };
    }
}
