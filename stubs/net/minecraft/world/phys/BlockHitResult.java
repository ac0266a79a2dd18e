// Stand-in for Minecraft 1.20.1 net.minecraft.world.phys.BlockHitResult (host): where a click hit a block.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/** Built by the launcher for a click; the project only passes it along. */
public class BlockHitResult {
    private final Vec3 location;
    private final Direction direction;
    private final BlockPos blockPos;
    private final boolean inside;

    public BlockHitResult(Vec3 location, Direction direction, BlockPos blockPos, boolean inside) {
        this.location = location;
        this.direction = direction;
        this.blockPos = blockPos;
        this.inside = inside;
    }
}
