// Stand-in for Valkyrien Skies org.valkyrienskies.core.api.ships.ClientShip (host): a ship as the client sees it.
package org.valkyrienskies.core.api.ships;

import org.valkyrienskies.core.api.ships.properties.ShipTransform;

public interface ClientShip extends Ship {
    /** The transform to draw with (no interpolation in the stand-in: the current one). */
    ShipTransform getRenderTransform();
}
