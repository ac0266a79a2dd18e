// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.ai.control.LookControl (host): turns the head at once (no AI tick to ease it).
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    private final Mob mob;

    public LookControl(Mob mob) { this.mob = mob; }

    public void m_24960_(Entity target, float maxYaw, float maxPitch) {
        double dx = target.m_20185_() - mob.m_20185_(), dz = target.m_20189_() - mob.m_20189_();
        double dy = target.m_20186_() + target.m_20206_() * 0.85 - (mob.m_20186_() + mob.m_20206_() * 0.85);
        mob.m_5616_((float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0f);
        mob.m_146926_((float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
    }
}
