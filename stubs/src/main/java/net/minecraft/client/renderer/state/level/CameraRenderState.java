// Stand-in for Minecraft's CameraRenderState: only what the mod calls, plus the frame's projection.
package net.minecraft.client.renderer.state.level;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public class CameraRenderState {
    public Vec3 pos = Vec3.ZERO;
    /** World to view rotation, without the camera's translation. */
    public final Matrix4f viewRotationMatrix = new Matrix4f();
    /** View to clip space, with the hurt/shake pose applied. */
    public final Matrix4f projectionMatrix = new Matrix4f();
    public float cameraEntityPartialTicks;
}
