// Stand-in for Forge 1.20.1 net.minecraftforge.event.entity.living.MobSpawnEvent (host): spawn checks answered by Event.Result.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraftforge.eventbus.api.Event;

public class MobSpawnEvent extends Event {
    /** Asked before a mob spawns at its position; DENY stops the spawn. */
    public static class PositionCheck extends MobSpawnEvent {
        private final Mob mob;
        private final ServerLevelAccessor level;
        private final MobSpawnType spawnType;

        public PositionCheck(Mob mob, ServerLevelAccessor level, MobSpawnType spawnType) {
            this.mob = mob;
            this.level = level;
            this.spawnType = spawnType;
        }

        public Mob getEntity() {
            return mob;
        }

        public ServerLevelAccessor getLevel() {
            return level;
        }

        public MobSpawnType getSpawnType() {
            return spawnType;
        }

        /**
         * Reads the mob's current position, where Forge returns the coordinates the event was
         * built with.
         */
        public double getX() {
            return mob.m_20185_();
        }

        public double getY() {
            return mob.m_20186_();
        }

        public double getZ() {
            return mob.m_20189_();
        }
    }
}
