// Stand-in for Forge 1.20.1 net.minecraftforge.network.NetworkRegistry (host): makes the mod's packet channels.
package net.minecraftforge.network;

import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkRegistry {
    /** Both sides run this same code, so the channel must accept its own protocol version on each. */
    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> networkProtocolVersion,
                                                 Predicate<String> clientAcceptedVersions,
                                                 Predicate<String> serverAcceptedVersions) {
        String version = networkProtocolVersion.get();
        if (!clientAcceptedVersions.test(version) || !serverAcceptedVersions.test(version)) {
            throw new IllegalStateException("channel " + name + " refuses its own version " + version);
        }
        return new SimpleChannel();
    }
}
