// Stand-in for Minecraft 1.20.1 net.minecraft.client.renderer.RenderStateShard (host): a named piece of render state; no GL.
package net.minecraft.client.renderer;

public class RenderStateShard {
    protected static final RenderStateShard f_173104_ = shard("position_color_shader");
    protected static final RenderStateShard f_110134_ = shard("no_transparency");
    protected static final RenderStateShard f_110136_ = shard("lightning_transparency");
    protected static final RenderStateShard f_110139_ = shard("translucent_transparency");
    protected static final RenderStateShard f_110110_ = shard("no_cull");
    protected static final RenderStateShard f_110113_ = shard("depth_test");
    protected static final RenderStateShard f_110114_ = shard("color_depth_write");
    protected static final RenderStateShard f_110115_ = shard("color_write");

    private final String name;

    /**
     * The setup and clear actions are dropped, unlike Minecraft, which keeps them and runs them
     * around each draw.
     */
    public RenderStateShard(String name, Runnable setup, Runnable clear) {
        this.name = name;
    }

    private static RenderStateShard shard(String name) {
        return new RenderStateShard(name, () -> {}, () -> {});
    }

    @Override
    public String toString() {
        return name;
    }
}
