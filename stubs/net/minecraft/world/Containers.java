// Stand-in for Minecraft 1.20.1 net.minecraft.world.Containers (host): drops stacks into the level as item entities.
package net.minecraft.world;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.joml.Vector3d;
import org.valkyrienskies.core.api.ships.Ship;
import org.valkyrienskies.mod.api.ValkyrienSkies;

public class Containers {
    public static void m_19002_(Level level, BlockPos pos, Container container) {
        for (int i = 0; i < container.m_6643_(); i++) {
            m_18992_(level, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), container.m_8020_(i));
        }
    }

    public static void m_18992_(Level level, double x, double y, double z, ItemStack stack) {
        if (stack.m_41619_()) return;
        // Valkyrien Skies drops what falls among a ship's blocks where the ship shows them in the world.
        Vector3d at = new Vector3d(x + 0.5, y + 0.5, z + 0.5);
        Ship ship = ValkyrienSkies.getShipManagingBlock(level, BlockPos.m_274561_(x, y, z));
        if (ship != null) ship.getShipToWorld().transformPosition(at);
        level.m_7967_(new ItemEntity(level, at.x, at.y, at.z, stack.m_41777_()));
    }
}
