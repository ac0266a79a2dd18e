// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.ai.memory.MemoryModuleType (host): the memory keys the project reads and writes.
package net.minecraft.world.entity.ai.memory;

import net.minecraft.core.GlobalPos;
import net.minecraft.world.entity.ai.behavior.EntityTracker;

public class MemoryModuleType<U> {
    public static final MemoryModuleType<GlobalPos> f_26360_ = new MemoryModuleType<>("job_site");
    /**
     * This key is typed Object here, while the game's walk-target memory holds a WalkTarget.
     */
    public static final MemoryModuleType<Object> f_26370_ = new MemoryModuleType<>("walk_target");
    public static final MemoryModuleType<EntityTracker> f_26371_ = new MemoryModuleType<>("look_target");

    private final String name;

    private MemoryModuleType(String name) { this.name = name; }

    @Override
    public String toString() { return "minecraft:" + name; }
}
