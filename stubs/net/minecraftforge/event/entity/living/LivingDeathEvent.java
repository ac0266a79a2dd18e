// Stand-in for Forge 1.20.1 net.minecraftforge.event.entity.living.LivingDeathEvent (host): a living entity dies.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Event;

public class LivingDeathEvent extends Event {
    private final LivingEntity entity;

    /**
     * Takes no damage source, unlike Forge's event.
     */
    public LivingDeathEvent(LivingEntity entity) {
        this.entity = entity;
    }

    public LivingEntity getEntity() {
        return entity;
    }
}
