// Stand-in for Forge 1.20.1 net.minecraftforge.common.capabilities.Capability (host): a capability token, compared by identity.
package net.minecraftforge.common.capabilities;

public final class Capability<T> {
    Capability() {
    }
}
