// Stand-in for Valkyrien Skies org.valkyrienskies.core.api.ships.QueryableShipData (host): a view of a ship world's ships by id and by box.
package org.valkyrienskies.core.api.ships;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;
import org.joml.primitives.AABBd;
import org.joml.primitives.AABBdc;

@SuppressWarnings("unchecked")
public final class QueryableShipData<T extends Ship> implements Iterable<T> {
    private final Map<Long, ? extends Ship> ships;

    public QueryableShipData(Map<Long, ? extends Ship> ships) {
        this.ships = ships;
    }

    @Nullable
    public T getById(long id) { return (T) ships.get(id); }

    /** The ships of that dimension whose world box meets {@code box}. */
    public Iterable<T> getIntersecting(AABBdc box, String dimensionId) {
        List<T> out = new ArrayList<>();
        for (Ship s : ships.values()) {
            if (s.getChunkClaimDimension().equals(dimensionId) && s.getWorldAABB().intersectsAABB(new AABBd(box))) out.add((T) s);
        }
        return out;
    }

    @Override
    public Iterator<T> iterator() { return List.copyOf((Collection<T>) ships.values()).iterator(); }
}
