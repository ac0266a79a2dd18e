// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.StairBlock (host): stairs (facing and half only).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Half;

public class StairBlock extends Block {
    public static final DirectionProperty f_56841_ = HorizontalDirectionalBlock.f_54117_;
    public static final EnumProperty<Half> f_56842_ = EnumProperty.m_61587_("half", Half.class);

    public StairBlock(Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(f_56842_, Half.BOTTOM));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Registers only facing and half; the game's StairBlock also defines shape and
        // waterlogged.
        builder.m_61104_(f_56841_, f_56842_);
    }
}
