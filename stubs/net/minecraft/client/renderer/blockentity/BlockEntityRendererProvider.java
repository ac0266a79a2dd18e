// Stand-in for Minecraft 1.20.1 net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider (host): makes a block entity renderer.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    BlockEntityRenderer<T> m_173570_(Context context);

    class Context {
    }
}
