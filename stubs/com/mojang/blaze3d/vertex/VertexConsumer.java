// Stand-in for Mojang blaze3d com.mojang.blaze3d.vertex.VertexConsumer (host): takes vertices one attribute at a time.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

public interface VertexConsumer {
    VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z);

    VertexConsumer m_85950_(float r, float g, float b, float a);

    void m_5752_();
}
