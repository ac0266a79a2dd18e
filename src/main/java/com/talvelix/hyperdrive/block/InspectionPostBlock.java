/*
 * A plain block adding nothing to Block: the constructor only forwards the given properties, which
 * decide all it does.
 */
package com.talvelix.hyperdrive.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * 検問所の柱。村の検査官の仕事場 ({@code VillagerInit.INSPECTION_POST_POI}) で、{@code VillageTerminals} が置く。
 */
public class InspectionPostBlock extends Block {
    public InspectionPostBlock(final BlockBehaviour.Properties properties) {
        super(properties);
    }
}
