// Stand-in for Minecraft 1.20.1 net.minecraft.commands.arguments.EntityAnchorArgument (host): the anchor an entity looks from.
package net.minecraft.commands.arguments;

public final class EntityAnchorArgument {
    private EntityAnchorArgument() {}

    public enum Anchor {
        EYES
    }
}
