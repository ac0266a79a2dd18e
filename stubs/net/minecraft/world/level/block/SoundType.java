// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.SoundType (host): a block's sound group, known by the name in its sound ids.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;

public class SoundType {
    public static final SoundType f_56725_ = new SoundType("netherite_block");
    public static final SoundType f_56736_ = new SoundType("wood");
    public static final SoundType f_56742_ = new SoundType("stone");
    public static final SoundType f_56743_ = new SoundType("metal");

    private final String name;

    public SoundType(String name) {
        this.name = name;
    }
}
