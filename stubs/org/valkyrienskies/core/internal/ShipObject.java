// Stand-in for Valkyrien Skies' ship object (host): one ship's id, dimension, shipyard box, transform, velocity, attachments and transform provider.
package org.valkyrienskies.core.internal;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.joml.primitives.AABBd;
import org.joml.primitives.AABBdc;
import org.joml.primitives.AABBi;
import org.joml.primitives.AABBic;
import org.valkyrienskies.core.api.ships.ClientShip;
import org.valkyrienskies.core.api.ships.LoadedServerShip;
import org.valkyrienskies.core.api.ships.ServerShipTransformProvider;
import org.valkyrienskies.core.api.ships.properties.ShipInertiaData;
import org.valkyrienskies.core.api.ships.properties.ShipTransform;

/** The server's ship; the client sees the very same object. */
public final class ShipObject implements LoadedServerShip, ClientShip {
    /** Mass counted for each non-air block of the ship, in kg. */
    static final double BLOCK_MASS = 1000.0;

    private final ServerShipWorld world;
    private final long id;
    /** Index of the ship's shipyard claim (see ServerShipWorld). */
    final int claim;
    String dimension;
    /**
     * Fixed when the ship is made in this stub, whereas Valkyrien Skies grows and shrinks a ship's
     * box as its blocks change.
     */
    final AABBi shipyardBox;
    ShipTransform transform;
    ShipTransform prevTransform;
    Vector3dc velocity = new Vector3d();
    @Nullable ServerShipTransformProvider provider;
    final Map<Class<?>, Object> attachments = new LinkedHashMap<>();

    ShipObject(ServerShipWorld world, long id, int claim, String dimension, AABBi shipyardBox, ShipTransform transform) {
        this.world = world;
        this.id = id;
        this.claim = claim;
        this.dimension = dimension;
        this.shipyardBox = shipyardBox;
        this.transform = transform;
        this.prevTransform = transform;
    }

    @Override public long getId() { return id; }
    @Override public String getChunkClaimDimension() { return dimension; }
    @Override public ShipTransform getTransform() { return transform; }
    @Override public ShipTransform getRenderTransform() { return transform; }
    @Override public AABBic getShipAABB() { return shipyardBox; }
    @Override public Vector3dc getVelocity() { return velocity; }

    @Override
    public AABBdc getWorldAABB() {
        return new AABBd(shipyardBox.minX(), shipyardBox.minY(), shipyardBox.minZ(),
                shipyardBox.maxX() + 1.0, shipyardBox.maxY() + 1.0, shipyardBox.maxZ() + 1.0)
                .transform(transform.getShipToWorld());
    }

    @Override
    @Nullable
    public <T> T getAttachment(Class<T> type) { return type.cast(attachments.get(type)); }

    @Override
    public <T> void setAttachment(Class<T> type, @Nullable T value) {
        if (value == null) attachments.remove(type);
        else attachments.put(type, value);
    }

    @Override
    public void setTransformProvider(@Nullable ServerShipTransformProvider provider) { this.provider = provider; }

    @Override
    public ShipInertiaData getInertiaData() {
        // Counts the box's non-air blocks again on every call, unlike Valkyrien Skies, which
        // updates a ship's inertia data as its blocks change.
        return () -> {
            ServerLevel level = world.level(dimension);
            int blocks = 0;
            if (level != null) {
                for (int x = shipyardBox.minX(); x <= shipyardBox.maxX(); x++)
                    for (int y = shipyardBox.minY(); y <= shipyardBox.maxY(); y++)
                        for (int z = shipyardBox.minZ(); z <= shipyardBox.maxZ(); z++)
                            if (!level.m_8055_(new BlockPos(x, y, z)).m_60795_()) blocks++;
            }
            return blocks * BLOCK_MASS;
        };
    }

    /** Moves an entity by the ship's last move (previous transform to current), as dragging does. */
    public void drag(Entity e) {
        Vector3d p = transform.getShipToWorld().transformPosition(
                prevTransform.getToModel().transformPosition(new Vector3d(e.m_20185_(), e.m_20186_(), e.m_20189_())));
        e.m_6034_(p.x, p.y, p.z);
    }

    @Override
    public String toString() {
        Vector3dc p = transform.getPositionInWorld();
        return String.format("ship #%d %s (%.1f, %.1f, %.1f)", id, dimension, p.x(), p.y(), p.z());
    }
}
