// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.LanternBlock (host): a lantern, standing or hanging.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class LanternBlock extends Block {
    public static final BooleanProperty f_153459_ = BooleanProperty.m_61465_("hanging");

    public LanternBlock(Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(f_153459_, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Registers only hanging; the game's LanternBlock also defines waterlogged.
        builder.m_61104_(f_153459_);
    }
}
