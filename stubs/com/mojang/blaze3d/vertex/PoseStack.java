// Stand-in for Mojang blaze3d com.mojang.blaze3d.vertex.PoseStack (host): a stack of pose and normal matrices (JOML).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new Pose(new Matrix4f(), new Matrix3f()));
    }

    public void m_85837_(double x, double y, double z) {
        m_252880_((float) x, (float) y, (float) z);
    }

    public void m_252880_(float x, float y, float z) {
        stack.peek().pose.translate(x, y, z);
    }

    public void m_85841_(float x, float y, float z) {
        Pose last = stack.peek();
        last.pose.scale(x, y, z);
        if (x == y && y == z) {
            if (x < 0) last.normal.scale(-1f);
        } else {
            last.normal.scale(1f / x, 1f / y, 1f / z);
        }
    }

    public void m_252781_(Quaternionf rotation) {
        Pose last = stack.peek();
        last.pose.rotate(rotation);
        last.normal.rotate(rotation);
    }

    public void m_85836_() {
        Pose last = stack.peek();
        stack.push(new Pose(new Matrix4f(last.pose), new Matrix3f(last.normal)));
    }

    public void m_85849_() {
        if (stack.size() == 1) throw new IllegalStateException("pose stack underflow");
        stack.pop();
    }

    public Pose m_85850_() {
        return stack.peek();
    }

    public static final class Pose {
        private final Matrix4f pose;
        private final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f m_252922_() {
            return pose;
        }

        public Matrix3f m_252943_() {
            return normal;
        }
    }
}
