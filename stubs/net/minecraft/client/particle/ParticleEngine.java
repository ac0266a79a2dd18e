// Stand-in for Minecraft 1.20.1 net.minecraft.client.particle.ParticleEngine (host): no particles are kept.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

public class ParticleEngine {
    public void m_107342_(ClientLevel level) {
        // A new level clears the particles; the stand-in keeps none.
    }
}
