// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.HorizontalDirectionalBlock (host): a block facing one of four sides.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public abstract class HorizontalDirectionalBlock extends Block {
    public static final DirectionProperty f_54117_ = new DirectionProperty("facing",
            List.of(Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST));

    protected HorizontalDirectionalBlock(Properties properties) {
        super(properties);
    }
}
