// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.ai.behavior.EntityTracker (host): a look target following an entity.
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.world.entity.Entity;

public class EntityTracker {
    private final Entity entity;
    private final boolean trackEyeHeight;

    public EntityTracker(Entity entity, boolean trackEyeHeight) {
        this.entity = entity;
        this.trackEyeHeight = trackEyeHeight;
    }

    @Override
    public String toString() { return "EntityTracker{" + entity.m_20148_() + (trackEyeHeight ? ", eyes}" : "}"); }
}
