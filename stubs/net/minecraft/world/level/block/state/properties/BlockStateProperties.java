// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.state.properties.BlockStateProperties (host): shared properties.
package net.minecraft.world.level.block.state.properties;

/**
 * Holds only six boolean properties; the game's class defines many more.
 */
public final class BlockStateProperties {
    private BlockStateProperties() {}

    public static final BooleanProperty f_61366_ = BooleanProperty.m_61465_("up");
    public static final BooleanProperty f_61367_ = BooleanProperty.m_61465_("down");
    public static final BooleanProperty f_61368_ = BooleanProperty.m_61465_("north");
    public static final BooleanProperty f_61369_ = BooleanProperty.m_61465_("east");
    public static final BooleanProperty f_61370_ = BooleanProperty.m_61465_("south");
    public static final BooleanProperty f_61371_ = BooleanProperty.m_61465_("west");
}
