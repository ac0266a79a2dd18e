// Stand-in for Minecraft 1.20.1 net.minecraft.client.resources.sounds.SimpleSoundInstance (host): a sound played once as it was set up.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public class SimpleSoundInstance extends AbstractSoundInstance {
    public SimpleSoundInstance(SoundEvent sound, SoundSource source, float volume, float pitch, RandomSource random,
                               double x, double y, double z) {
        this(sound.m_11660_(), source, volume, pitch, random, false, 0, SoundInstance.Attenuation.LINEAR, x, y, z, false);
    }

    /**
     * The delay is dropped, unlike Minecraft, which keeps it as the number of ticks to wait before
     * playing.
     */
    public SimpleSoundInstance(ResourceLocation location, SoundSource source, float volume, float pitch,
                               RandomSource random, boolean looping, int delay, SoundInstance.Attenuation attenuation,
                               double x, double y, double z, boolean relative) {
        super(location, source, random);
        this.f_119573_ = volume;
        this.f_119574_ = pitch;
        this.f_119575_ = x;
        this.f_119576_ = y;
        this.f_119577_ = z;
        this.f_119578_ = looping;
        this.f_119580_ = attenuation;
        this.f_119582_ = relative;
    }

    public static SimpleSoundInstance m_119752_(SoundEvent sound, float pitch) {
        return new SimpleSoundInstance(sound.m_11660_(), SoundSource.MASTER, 0.25F, pitch, SoundInstance.m_235150_(),
                false, 0, SoundInstance.Attenuation.NONE, 0.0D, 0.0D, 0.0D, true);
    }
}
