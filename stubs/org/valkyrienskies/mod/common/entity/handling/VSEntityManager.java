// Stand-in for Valkyrien Skies org.valkyrienskies.mod.common.entity.handling.VSEntityManager (host): tells entities that live in a shipyard.
package org.valkyrienskies.mod.common.entity.handling;

import net.minecraft.world.entity.Entity;

import org.valkyrienskies.mod.api.ValkyrienSkies;

public final class VSEntityManager {
    private VSEntityManager() {}

    /** An entity whose position lies in a ship's shipyard (a seat, say). */
    public static boolean isShipyardEntity(Entity entity) {
        return ValkyrienSkies.getShipManagingBlock(entity.m_9236_(), entity.m_20183_()) != null;
    }
}
