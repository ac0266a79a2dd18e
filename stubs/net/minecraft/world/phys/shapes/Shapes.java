// Stand-in for Minecraft 1.20.1 net.minecraft.world.phys.shapes.Shapes (host): the empty shape, boxes and unions.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());

    private Shapes() {}

    public static VoxelShape m_83040_() {
        return EMPTY;
    }

    public static VoxelShape m_83110_(VoxelShape a, VoxelShape b) {
        List<AABB> all = new ArrayList<>(a.boxes);
        all.addAll(b.boxes);
        return new VoxelShape(all);
    }

    /** Stand-in helper behind Block.box: one box in block units. */
    public static VoxelShape box(double x0, double y0, double z0, double x1, double y1, double z1) {
        return new VoxelShape(List.of(new AABB(x0, y0, z0, x1, y1, z1)));
    }
}
