// Stand-in for Forge 1.20.1 net.minecraftforge.fml.DistExecutor (host): runs side-specific code when that side is current.
package net.minecraftforge.fml;

import java.util.function.Supplier;

import net.minecraftforge.api.distmarker.Dist;

public class DistExecutor {
    private static Dist side = Dist.DEDICATED_SERVER;

    /** Runs work with the given side current: the launcher runs the client's part, and client-bound packets, as CLIENT. */
    public static void runAs(Dist dist, Runnable work) {
        Dist was = side;
        side = dist;
        try {
            work.run();
        } finally {
            side = was;
        }
    }

    public static void unsafeRunWhenOn(Dist dist, Supplier<Runnable> toRun) {
        if (side == dist) toRun.get().run();
    }
}
