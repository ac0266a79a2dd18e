// Stand-in for Forge 1.20.1 net.minecraftforge.common.util.ITeleporter (host): places an entity that changes dimension.
package net.minecraftforge.common.util;

import java.util.function.Function;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.portal.PortalInfo;

/**
 * Its three methods are abstract, unlike Forge, where each has a default.
 */
public interface ITeleporter {
    Entity placeEntity(Entity entity, ServerLevel currentWorld, ServerLevel destWorld, float yaw,
                       Function<Boolean, Entity> repositionEntity);

    PortalInfo getPortalInfo(Entity entity, ServerLevel destWorld, Function<ServerLevel, PortalInfo> defaultPortalInfo);

    boolean playTeleportSound(ServerPlayer player, ServerLevel sourceWorld, ServerLevel destWorld);
}
