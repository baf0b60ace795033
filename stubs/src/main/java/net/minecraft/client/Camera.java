// Stand-in for Minecraft's Camera: only what the mod calls, and the fields CameraMixin shadows.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class Camera {
    /** Distance behind the eye of a detached (third-person) camera. */
    private static final double DETACHED_DISTANCE = 4.0;

    private boolean detached;
    private Vec3 position = Vec3.ZERO;
    private float xRot;
    private float yRot;
    private Entity entity;
    private final Quaternionf rotation = new Quaternionf();
    private float fov = 70f;
    private final float fovSetting = 70f;

    /** Places the camera for this frame: aligns it with the entity, then works out the field of view. */
    public void setup(Entity entity, boolean detached, float partialTick) {
        this.entity = entity;
        this.detached = detached;
        alignWithEntity(partialTick);
        fov = calculateFov(partialTick);
    }

    public void alignWithEntity(float partialTick) {
        setRotation(entity.getYRot(), entity.getXRot());
        setPosition(entity.getEyePosition(partialTick));
        if (detached) {
            setPosition(position.subtract(forward().scale(DETACHED_DISTANCE)));
        }
    }

    public float calculateFov(float partialTick) {
        return fovSetting;
    }

    protected void setPosition(Vec3 pos) {
        position = pos;
    }

    /** Yaw 0 looks toward +Z and positive pitch looks down, as entities turn. */
    protected void setRotation(float yaw, float pitch) {
        yRot = yaw;
        xRot = pitch;
        rotation.rotationYXZ((float) Math.PI - (float) Math.toRadians(yaw), -(float) Math.toRadians(pitch), 0f);
    }

    private Vec3 forward() {
        double yaw = Math.toRadians(yRot), pitch = Math.toRadians(xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public Vec3 position() {
        return position;
    }

    public float xRot() {
        return xRot;
    }

    public float yRot() {
        return yRot;
    }

    public boolean isDetached() {
        return detached;
    }

    /** The field of view worked out at the last setup, in degrees. */
    public float fov() {
        return fov;
    }

    /** World to view rotation, without the translation. */
    public Matrix4f viewRotationMatrix(Matrix4f dest) {
        return dest.rotation(new Quaternionf(rotation).conjugate());
    }
}
