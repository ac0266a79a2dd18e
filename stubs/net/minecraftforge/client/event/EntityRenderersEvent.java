// Stand-in for Forge 1.20.1 net.minecraftforge.client.event.EntityRenderersEvent (host): renderer registration on the mod bus.
package net.minecraftforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.Event;

public abstract class EntityRenderersEvent extends Event {
    public static class RegisterRenderers extends EntityRenderersEvent {
        /** The block entity renderers registered, by type; the launcher builds them from here. */
        public final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> blockEntityRenderers = new LinkedHashMap<>();

        public <T extends BlockEntity> void registerBlockEntityRenderer(BlockEntityType<? extends T> type,
                                                                        BlockEntityRendererProvider<T> provider) {
            blockEntityRenderers.put(type, provider);
        }
    }
}
