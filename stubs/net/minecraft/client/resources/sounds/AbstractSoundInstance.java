// Stand-in for Minecraft 1.20.1 net.minecraft.client.resources.sounds.AbstractSoundInstance (host): a sound's id, volume, pitch, place and looping.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractSoundInstance implements SoundInstance {
    private final ResourceLocation location;
    protected float f_119573_ = 1.0F;
    protected float f_119574_ = 1.0F;
    protected double f_119575_;
    protected double f_119576_;
    protected double f_119577_;
    protected boolean f_119578_;
    protected SoundInstance.Attenuation f_119580_ = SoundInstance.Attenuation.LINEAR;
    protected boolean f_119582_;

    protected AbstractSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
        this(sound.m_11660_(), source, random);
    }

    /**
     * The source and the random are dropped, unlike Minecraft, which keeps the source and uses the
     * random to pick a sound variant.
     */
    protected AbstractSoundInstance(ResourceLocation location, SoundSource source, RandomSource random) {
        this.location = location;
    }

    @Override
    public ResourceLocation id() {
        return location;
    }

    @Override
    public boolean audible() {
        return f_119573_ > 0 || m_7784_();
    }
}
