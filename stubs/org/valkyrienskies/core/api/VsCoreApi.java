// Stand-in for Valkyrien Skies org.valkyrienskies.core.api.VsCoreApi (host): attachment registrations, dimension ids and seat checks.
package org.valkyrienskies.core.api;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.valkyrienskies.core.api.attachment.AttachmentRegistration;
import org.valkyrienskies.mod.common.entity.ShipMountingEntity;

public final class VsCoreApi {
    private final List<AttachmentRegistration<?>> registrations = new ArrayList<>();

    public <T> AttachmentRegistration.Builder<T> newAttachmentRegistrationBuilder(Class<T> type) {
        return new AttachmentRegistration.Builder<>(type);
    }

    public void registerAttachment(AttachmentRegistration<?> registration) {
        registrations.removeIf(r -> r.type() == registration.type());
        registrations.add(registration);
    }

    /** The registered attachments, read by the ship world's save and load. */
    public List<AttachmentRegistration<?>> registrations() { return registrations; }

    /** As Valkyrien Skies writes it: {@code minecraft:dimension:} followed by the level's dimension id. */
    public String getDimensionId(Level level) {
        return "minecraft:dimension:" + level.m_46472_().m_135782_();
    }

    public boolean isShipMountingEntity(Entity entity) {
        return entity instanceof ShipMountingEntity;
    }
}
