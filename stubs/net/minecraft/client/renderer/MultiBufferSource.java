// Stand-in for Minecraft 1.20.1 net.minecraft.client.renderer.MultiBufferSource (host): hands out vertex consumers that count vertices per render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.joml.Matrix4f;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, Integer> pending = new LinkedHashMap<>();
        /** Vertices drawn so far per render type (moved here from the batch when it ends); read by tests and the launcher. */
        public final Map<RenderType, Integer> drawn = new LinkedHashMap<>();

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            return new VertexConsumer() {
                @Override
                public VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) {
                    return this;
                }

                @Override
                public VertexConsumer m_85950_(float r, float g, float b, float a) {
                    return this;
                }

                @Override
                public void m_5752_() {
                    pending.merge(type, 1, Integer::sum);
                }
            };
        }

        public void m_109912_(RenderType type) {
            Integer count = pending.remove(type);
            if (count != null) drawn.merge(type, count, Integer::sum);
        }

        public void m_109911_() {
            for (RenderType type : new ArrayList<>(pending.keySet())) m_109912_(type);
        }
    }
}
