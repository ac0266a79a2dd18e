/*
 * A plain block with no behaviour of its own; the constructor only hands its properties to Block.
 */
package com.talvelix.hyperdrive.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * 壊れたコア。使い走りの依頼の報酬で、作業台でハイパードライブコアに組み直す (手引き p8)。
 */
public class DamagedCoreBlock extends Block {
    public DamagedCoreBlock(final BlockBehaviour.Properties properties) {
        super(properties);
    }
}
