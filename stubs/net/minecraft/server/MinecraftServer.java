// Stand-in for Minecraft 1.20.1 net.minecraft.server.MinecraftServer (host): the three levels by key, the player list, the tick counter and queued tasks.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;

import org.jetbrains.annotations.Nullable;

public class MinecraftServer {
    private final long seed;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private int tickCount;

    /** Stand-in plumbing (the launcher's start): a server with an empty overworld, nether and end. */
    public MinecraftServer(long seed) {
        this.seed = seed;
        levels.put(Level.f_46428_, new ServerLevel(this, Level.f_46428_, DimensionType.OVERWORLD));
        levels.put(Level.f_46429_, new ServerLevel(this, Level.f_46429_, DimensionType.NETHER));
        levels.put(Level.f_46430_, new ServerLevel(this, Level.f_46430_, DimensionType.END));
    }

    /** Stand-in helper: the world seed. */
    public long seed() {
        return seed;
    }

    public ServerLevel m_129783_() {
        return levels.get(Level.f_46428_);
    }

    @Nullable
    public ServerLevel m_129880_(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public Iterable<ServerLevel> m_129785_() {
        return levels.values();
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    public ServerAdvancementManager m_129889_() {
        return advancements;
    }

    public int m_129921_() {
        return tickCount;
    }

    /** Queues a task for the server thread; it runs at the start of the next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Stand-in helper: one server tick: queued tasks, then every level (the launcher fires the tick events around it). */
    public void tick() {
        tickCount++;
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        for (ServerLevel level : levels.values()) level.tick();
    }

    /** Stand-in helper: saves every level and its saved data under {@code folder}/<dimension>. */
    public void save(Path folder) {
        for (ServerLevel level : levels.values()) level.save(folder.resolve(level.m_46472_().m_135782_().m_135815_()));
    }

    /** Stand-in helper: loads into this fresh server what {@link #save} wrote. */
    public void load(Path folder) {
        for (ServerLevel level : levels.values()) level.load(folder.resolve(level.m_46472_().m_135782_().m_135815_()));
    }
}
