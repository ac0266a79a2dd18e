// Stand-in for Valkyrien Skies org.valkyrienskies.mod.common.util.IEntityDraggingInformationProvider (host): what Valkyrien Skies adds to every entity to drag it with ships.
package org.valkyrienskies.mod.common.util;

import net.minecraft.world.entity.Entity;

import org.valkyrienskies.core.api.ships.Ship;
import org.valkyrienskies.core.internal.ShipObject;

public interface IEntityDraggingInformationProvider {
    /** Moves this entity by the ship's last move at once. */
    default void vs$dragImmediately(Ship ship) {
        if (ship instanceof ShipObject s) s.drag((Entity) this);
    }
}
