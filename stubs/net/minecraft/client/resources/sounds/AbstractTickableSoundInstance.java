// Stand-in for Minecraft 1.20.1 net.minecraft.client.resources.sounds.AbstractTickableSoundInstance (host): a sound updated every tick until it stops.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractTickableSoundInstance extends AbstractSoundInstance {
    private boolean stopped;

    protected AbstractTickableSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
        super(sound, source, random);
    }

    public abstract void m_7788_();

    protected final void m_119609_() {
        stopped = true;
        f_119578_ = false;
    }

    /** Whether it has stopped, so the sound manager drops it. */
    public boolean stopped() {
        return stopped;
    }
}
