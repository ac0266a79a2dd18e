// Stand-in for Valkyrien Skies org.valkyrienskies.core.api.ships.ServerShip (host): a ship on the server, with attachments and a transform provider.
package org.valkyrienskies.core.api.ships;

import org.jetbrains.annotations.Nullable;
import org.valkyrienskies.core.api.ships.properties.ShipInertiaData;

public interface ServerShip extends Ship {
    @Nullable
    <T> T getAttachment(Class<T> type);

    /** Stores (or with null removes) the attachment of that class; registered ones are saved with the ship. */
    <T> void setAttachment(Class<T> type, @Nullable T value);

    void setTransformProvider(@Nullable ServerShipTransformProvider provider);

    ShipInertiaData getInertiaData();
}
