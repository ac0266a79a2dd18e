// Stand-in for Forge 1.20.1 net.minecraftforge.client.event.ViewportEvent (host): camera angles, fog colour and fog distance of a frame.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Camera;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.eventbus.api.Event;

public abstract class ViewportEvent extends Event {
    private final double partialTick;

    /**
     * Takes only the partial tick, unlike Forge, whose viewport events also carry the game
     * renderer and camera.
     */
    protected ViewportEvent(double partialTick) {
        this.partialTick = partialTick;
    }

    public double getPartialTick() {
        return partialTick;
    }

    public static class ComputeCameraAngles extends ViewportEvent {
        private float yaw;
        private float pitch;
        private float roll;

        public ComputeCameraAngles(double partialTick, float yaw, float pitch, float roll) {
            super(partialTick);
            this.yaw = yaw;
            this.pitch = pitch;
            this.roll = roll;
        }

        public float getYaw() {
            return yaw;
        }

        public void setYaw(float yaw) {
            this.yaw = yaw;
        }

        public float getPitch() {
            return pitch;
        }

        public void setPitch(float pitch) {
            this.pitch = pitch;
        }

        /**
         * There is no getRoll here, unlike Forge, which has a getter for roll as it does for yaw
         * and pitch.
         */
        public void setRoll(float roll) {
            this.roll = roll;
        }

        /** What the game does after posting: places the camera at the eye with the event's angles. */
        public void apply(Camera camera, Vec3 eye) {
            camera.set(eye, yaw, pitch, roll);
        }
    }

    public static class ComputeFogColor extends ViewportEvent {
        private float red;
        private float green;
        private float blue;

        public ComputeFogColor(double partialTick, float red, float green, float blue) {
            super(partialTick);
            this.red = red;
            this.green = green;
            this.blue = blue;
        }

        public float getRed() {
            return red;
        }

        public void setRed(float red) {
            this.red = red;
        }

        public float getGreen() {
            return green;
        }

        public void setGreen(float green) {
            this.green = green;
        }

        public float getBlue() {
            return blue;
        }

        public void setBlue(float blue) {
            this.blue = blue;
        }
    }

    /**
     * Has no getFogShape, getMode or getType, unlike Forge's RenderFog.
     */
    public static class RenderFog extends ViewportEvent {
        private float nearPlaneDistance;
        private float farPlaneDistance;
        private FogShape fogShape;

        public RenderFog(double partialTick, float nearPlaneDistance, float farPlaneDistance, FogShape fogShape) {
            super(partialTick);
            this.nearPlaneDistance = nearPlaneDistance;
            this.farPlaneDistance = farPlaneDistance;
            this.fogShape = fogShape;
        }

        public float getNearPlaneDistance() {
            return nearPlaneDistance;
        }

        public void setNearPlaneDistance(float distance) {
            this.nearPlaneDistance = distance;
        }

        public float getFarPlaneDistance() {
            return farPlaneDistance;
        }

        public void setFarPlaneDistance(float distance) {
            this.farPlaneDistance = distance;
        }

        public void setFogShape(FogShape shape) {
            this.fogShape = shape;
        }

        /** What Forge does after posting: a cancelled event's fog replaces the game's in the render state. */
        public void apply() {
            if (!isCanceled()) return;
            RenderSystem.setShaderFogStart(nearPlaneDistance);
            RenderSystem.setShaderFogEnd(farPlaneDistance);
            RenderSystem.fogShape = fogShape;
        }
    }
}
