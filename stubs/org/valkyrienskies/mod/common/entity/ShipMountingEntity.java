// Stand-in for Valkyrien Skies' seat entity (host): an entity in the shipyard that a player rides to sit on a ship.
package org.valkyrienskies.mod.common.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;

public class ShipMountingEntity extends Entity {
    public static final EntityType<ShipMountingEntity> TYPE =
            new EntityType<>("ship_mounting_entity", ShipMountingEntity::new, MobCategory.MISC, 0.5f, 0.5f, 20) {
                @Override
                public String toString() { return "valkyrienskies:ship_mounting_entity"; }
            };

    public ShipMountingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }
}
