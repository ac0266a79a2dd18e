// Stand-in for Forge 1.20.1 net.minecraftforge.event.entity.EntityMountEvent (host): an entity mounts or dismounts another; cancelable.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Event;

/**
 * Has no isMounting() or getEntity(), unlike Forge; only isDismounting() reads the flag.
 */
public class EntityMountEvent extends Event {
    private final Entity mounting;
    private final Entity mounted;
    private final Level level;
    private final boolean isMounting;

    public EntityMountEvent(Entity mounting, Entity mounted, Level level, boolean isMounting) {
        this.mounting = mounting;
        this.mounted = mounted;
        this.level = level;
        this.isMounting = isMounting;
    }

    public Entity getEntityMounting() {
        return mounting;
    }

    public Entity getEntityBeingMounted() {
        return mounted;
    }

    public Level getLevel() {
        return level;
    }

    public boolean isDismounting() {
        return !isMounting;
    }
}
