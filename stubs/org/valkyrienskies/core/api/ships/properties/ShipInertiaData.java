// Stand-in for Valkyrien Skies org.valkyrienskies.core.api.ships.properties.ShipInertiaData (host): a ship's mass.
package org.valkyrienskies.core.api.ships.properties;

public interface ShipInertiaData {
    double getShipMass();
}
