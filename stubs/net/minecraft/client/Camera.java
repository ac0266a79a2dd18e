// Stand-in for Minecraft 1.20.1 net.minecraft.client.Camera (host): the eye position and view rotation of a frame.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public class Camera {
    private Vec3 position = Vec3.f_82478_;
    private final Quaternionf rotation = new Quaternionf();

    /** Places the camera for a frame: eye position, yaw, pitch and roll in degrees. */
    public void set(Vec3 position, float yaw, float pitch, float roll) {
        this.position = position;
        rotation.rotationYXZ((float) Math.toRadians(-yaw), (float) Math.toRadians(pitch), (float) Math.toRadians(roll));
    }

    public Vec3 m_90583_() {
        return position;
    }

    public Quaternionf m_253121_() {
        return rotation;
    }
}
