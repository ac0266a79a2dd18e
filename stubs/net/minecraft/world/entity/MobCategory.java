// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.MobCategory (host).
package net.minecraft.world.entity;

public enum MobCategory { MONSTER, MISC }
