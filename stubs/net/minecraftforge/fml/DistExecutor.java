// Stand-in for Forge 1.20.1 net.minecraftforge.fml.DistExecutor (host): runs side-specific code when the process is that physical side.
package net.minecraftforge.fml;

import java.util.function.Supplier;

import net.minecraftforge.api.distmarker.Dist;

public class DistExecutor {
    /** The physical side of the whole process (Forge's FMLEnvironment.dist); the launcher's integrated game sets CLIENT. */
    public static Dist dist = Dist.DEDICATED_SERVER;

    public static void unsafeRunWhenOn(Dist dist, Supplier<Runnable> toRun) {
        if (DistExecutor.dist == dist) toRun.get().run();
    }
}
