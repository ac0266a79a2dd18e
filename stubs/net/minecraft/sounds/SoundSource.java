// Stand-in for Minecraft 1.20.1 net.minecraft.sounds.SoundSource (host): the sound categories the project uses (MASTER for UI sounds).
package net.minecraft.sounds;

public enum SoundSource {
    MASTER, BLOCKS
}
