// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.DoorBlock (host): a two-high door (facing and half only; no opening logic).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class DoorBlock extends Block {
    public static final DirectionProperty f_52726_ = HorizontalDirectionalBlock.f_54117_;
    public static final EnumProperty<DoubleBlockHalf> f_52730_ = EnumProperty.m_61587_("half", DoubleBlockHalf.class);

    public DoorBlock(Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(f_52730_, DoubleBlockHalf.LOWER));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Registers only facing and half; the game's DoorBlock also defines open, hinge and
        // powered.
        builder.m_61104_(f_52726_, f_52730_);
    }
}
