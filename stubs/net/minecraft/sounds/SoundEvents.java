// Stand-in for Minecraft 1.20.1 net.minecraft.sounds.SoundEvents (host): the vanilla sounds the project plays, registered in the sound registry.
package net.minecraft.sounds;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    private SoundEvents() {}

    public static final SoundEvent f_12088_ = register("block.lever.click");
    public static final SoundEvent f_12510_ = register("entity.villager.work_armorer");
    public static final SoundEvent f_12565_ = register("entity.villager.work_cartographer");

    private static SoundEvent register(String name) {
        ResourceLocation id = new ResourceLocation(name);
        return BuiltInRegistries.<SoundEvent>registry(new ResourceLocation("sound_event")).register(id, SoundEvent.m_262824_(id));
    }
}
