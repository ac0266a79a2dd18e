// Stand-in for Minecraft 1.20.1 net.minecraft.world.DifficultyInstance (host): the difficulty at a place and time, as the level hands it to spawning mobs.
package net.minecraft.world;

public class DifficultyInstance {
    private final Difficulty base;

    public DifficultyInstance(Difficulty base, long levelTime, long chunkInhabitedTime, float moonBrightness) {
        this.base = base;
    }

    /** Stand-in helper: the level's difficulty. */
    public Difficulty difficulty() {
        return base;
    }
}
