// Stand-in for Minecraft 1.20.1 net.minecraft.client.resources.sounds.SoundInstance (host): a sound to be played by the sound manager.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

public interface SoundInstance {
    enum Attenuation { NONE, LINEAR }

    static RandomSource m_235150_() {
        return new RandomSource();
    }

    default boolean m_7784_() {
        return false;
    }

    /** The sound's id, as printed when it plays. */
    ResourceLocation id();

    /** Whether it can start: a silent sound starts only if it may start silent. */
    boolean audible();
}
