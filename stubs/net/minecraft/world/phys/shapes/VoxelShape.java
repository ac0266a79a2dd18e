// Stand-in for Minecraft 1.20.1 net.minecraft.world.phys.shapes.VoxelShape (host): a block-local shape kept as a list of boxes.
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.world.phys.AABB;

public final class VoxelShape {
    final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean m_83281_() {
        return boxes.isEmpty();
    }
}
