// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.ai.sensing.Sensing (host): line of sight from eye to eye through non-air blocks.
package net.minecraft.world.entity.ai.sensing;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class Sensing {
    private final Mob mob;

    public Sensing(Mob mob) { this.mob = mob; }

    public boolean m_148306_(Entity target) {
        if (target.m_9236_() != mob.m_9236_()) return false;
        double ax = mob.m_20185_(), ay = mob.m_20186_() + mob.m_20206_() * 0.85, az = mob.m_20189_();
        double bx = target.m_20185_(), by = target.m_20186_() + target.m_20206_() * 0.85, bz = target.m_20189_();
        int steps = (int) Math.ceil(Math.sqrt(mob.m_20280_(target)) * 4);
        BlockPos from = BlockPos.m_274561_(ax, ay, az), to = BlockPos.m_274561_(bx, by, bz);
        for (int i = 1; i < steps; i++) {
            double t = (double) i / steps;
            BlockPos at = BlockPos.m_274561_(ax + (bx - ax) * t, ay + (by - ay) * t, az + (bz - az) * t);
            // Any non-air block blocks sight here, grass and flowers too, while the game casts a
            // ray against collision shapes and also fails beyond 128 blocks.
            if (!at.equals(from) && !at.equals(to) && !mob.m_9236_().m_8055_(at).m_60795_()) return false;
        }
        return true;
    }
}
