// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.Tag (host): any NBT value (compound, list, string or number).
package net.minecraft.nbt;

public interface Tag {
}
