// Stand-in for Minecraft 1.20.1 net.minecraft.client.renderer.RenderType (host): a named format and state that vertices are counted under.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;

public abstract class RenderType extends RenderStateShard {
    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private CompositeState state;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                      boolean affectsCrumbling, boolean sortOnUpload, Runnable setup, Runnable clear) {
        super(name, setup, clear);
        this.format = format;
        this.mode = mode;
    }

    public static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                       boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        // The buffer size and the crumbling and sort flags are dropped, whereas Minecraft keeps
        // them on the type.
        RenderType type = new RenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, () -> {}, () -> {}) {};
        type.state = state;
        return type;
    }

    @Override
    public String toString() {
        return super.toString() + "[" + format + " " + mode + (state == null ? "" : " " + state.shards) + "]";
    }

    public static final class CompositeState {
        private final List<RenderStateShard> shards;

        private CompositeState(List<RenderStateShard> shards) {
            this.shards = shards;
        }

        public static CompositeStateBuilder m_110628_() {
            return new CompositeStateBuilder();
        }

        public static class CompositeStateBuilder {
            private final List<RenderStateShard> shards = new ArrayList<>();

            /**
             * Each call appends, so setting the same kind twice keeps both shards, whereas
             * Minecraft's builder keeps one shard per kind and the last one wins.
             */
            private CompositeStateBuilder add(RenderStateShard shard) {
                shards.add(shard);
                return this;
            }

            public CompositeStateBuilder m_173292_(RenderStateShard shader) {
                return add(shader);
            }

            public CompositeStateBuilder m_110685_(RenderStateShard transparency) {
                return add(transparency);
            }

            public CompositeStateBuilder m_110661_(RenderStateShard cull) {
                return add(cull);
            }

            public CompositeStateBuilder m_110663_(RenderStateShard depthTest) {
                return add(depthTest);
            }

            public CompositeStateBuilder m_110687_(RenderStateShard writeMask) {
                return add(writeMask);
            }

            /**
             * The outline flag is ignored.
             */
            public CompositeState m_110691_(boolean outline) {
                return new CompositeState(List.copyOf(shards));
            }
        }
    }
}
