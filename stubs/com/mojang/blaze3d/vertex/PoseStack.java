// Stand-in for Mojang blaze3d com.mojang.blaze3d.vertex.PoseStack (host): a stack of pose matrices (JOML).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new Pose(new Matrix4f()));
    }

    public void m_85837_(double x, double y, double z) {
        m_252880_((float) x, (float) y, (float) z);
    }

    public void m_252880_(float x, float y, float z) {
        stack.peek().pose.translate(x, y, z);
    }

    public void m_85841_(float x, float y, float z) {
        stack.peek().pose.scale(x, y, z);
    }

    public void m_252781_(Quaternionf rotation) {
        stack.peek().pose.rotate(rotation);
    }

    public void m_85836_() {
        stack.push(new Pose(new Matrix4f(stack.peek().pose)));
    }

    public void m_85849_() {
        if (stack.size() == 1) throw new IllegalStateException("pose stack underflow");
        stack.pop();
    }

    public Pose m_85850_() {
        return stack.peek();
    }

    /**
     * Holds only the pose matrix; Minecraft's Pose also carries a normal matrix, which its scale,
     * rotate and push update or copy.
     */
    public static final class Pose {
        private final Matrix4f pose;

        Pose(Matrix4f pose) {
            this.pose = pose;
        }

        public Matrix4f m_252922_() {
            return pose;
        }
    }
}
