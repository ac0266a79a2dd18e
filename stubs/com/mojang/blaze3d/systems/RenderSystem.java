// Stand-in for Mojang blaze3d com.mojang.blaze3d.systems.RenderSystem (host): no GL; the render state is recorded in static fields.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.shaders.FogShape;

public final class RenderSystem {
    /** The recorded state, read (and the fog colour written) by the launcher. */
    public static final float[] shaderColor = {1f, 1f, 1f, 1f};
    public static final float[] fogColor = {0f, 0f, 0f, 1f};
    public static float fogStart;
    public static float fogEnd = 1f;
    public static FogShape fogShape = FogShape.SPHERE;

    private RenderSystem() {}

    public static void setShaderColor(float r, float g, float b, float a) {
        shaderColor[0] = r;
        shaderColor[1] = g;
        shaderColor[2] = b;
        shaderColor[3] = a;
    }

    public static float getShaderFogStart() {
        return fogStart;
    }

    public static float getShaderFogEnd() {
        return fogEnd;
    }

    public static void setShaderFogStart(float start) {
        fogStart = start;
    }

    public static void setShaderFogEnd(float end) {
        fogEnd = end;
    }
}
