// Stand-in for Valkyrien Skies org.valkyrienskies.mod.api.ValkyrienSkies (host): the API instance, ship worlds, shipyard lookups and box conversions.
package org.valkyrienskies.mod.api;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;
import org.joml.primitives.AABBd;
import org.joml.primitives.AABBdc;
import org.valkyrienskies.core.api.VsCoreApi;
import org.valkyrienskies.core.api.ships.Ship;
import org.valkyrienskies.core.internal.ServerShipWorld;

public final class ValkyrienSkies {
    private static final VsCoreApi API = new VsCoreApi();

    private ValkyrienSkies() {}

    public static VsCoreApi api() { return API; }

    public static ServerShipWorld getShipWorld(MinecraftServer server) { return ServerShipWorld.of(server); }

    public static ServerShipWorld getShipWorld(Level level) {
        return level.m_7654_() != null ? ServerShipWorld.of(level.m_7654_()) : ServerShipWorld.current();
    }

    /** The client sees the integrated server's ships themselves. */
    public static ServerShipWorld getShipWorld(Minecraft minecraft) { return ServerShipWorld.current(); }

    /** The ship whose shipyard holds that position of the level, or null (a position in the world). */
    @Nullable
    public static Ship getShipManagingBlock(Level level, BlockPos pos) { return getShipWorld(level).managing(level, pos); }

    public static AABB toMinecraft(AABBdc box) {
        return new AABB(box.minX(), box.minY(), box.minZ(), box.maxX(), box.maxY(), box.maxZ());
    }

    public static AABBd toJOML(AABB box) {
        return new AABBd(box.f_82288_, box.f_82289_, box.f_82290_, box.f_82291_, box.f_82292_, box.f_82293_);
    }
}
