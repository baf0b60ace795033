// Stand-in for Minecraft's GameRenderer: only what the mod calls, and the hooked steps of a frame.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.resource.GraphicsResourceAllocator;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;

import org.joml.AxisAngle4f;
import org.joml.Vector4f;

public class GameRenderer {
    private static final float NEAR = 0.05f;
    private static final float FAR = 1024f;

    private final RenderTarget mainRenderTarget;
    private final Camera mainCamera = new Camera();
    private final LevelRenderer levelRenderer = new LevelRenderer();
    /** How far the last frame's hurt tilt (and whatever hooks it) turned the view, in degrees. */
    public float tilt;

    public GameRenderer(RenderTarget mainRenderTarget) {
        this.mainRenderTarget = mainRenderTarget;
    }

    public RenderTarget mainRenderTarget() {
        return mainRenderTarget;
    }

    public Camera mainCamera() {
        return mainCamera;
    }

    public LevelRenderer levelRenderer() {
        return levelRenderer;
    }

    /** The level part of a frame, in the game's order: camera, hurt tilt, level (with clouds), hand. */
    public void renderLevel(Entity cameraEntity, boolean detached, float partialTick) {
        mainCamera.setup(cameraEntity, detached, partialTick);
        PoseStack projectionPose = new PoseStack();
        bobHurt(projectionPose, partialTick);
        tilt = (float) Math.toDegrees(projectionPose.last().pose().getRotation(new AxisAngle4f()).angle);

        CameraRenderState cameraState = new CameraRenderState();
        cameraState.pos = mainCamera.position();
        mainCamera.viewRotationMatrix(cameraState.viewRotationMatrix);
        float aspect = (float) mainRenderTarget.width / Math.max(1, mainRenderTarget.height);
        cameraState.projectionMatrix.setPerspective((float) Math.toRadians(mainCamera.fov()), aspect, NEAR, FAR)
                .mul(projectionPose.last().pose());
        cameraState.cameraEntityPartialTicks = partialTick;
        levelRenderer.render(GraphicsResourceAllocator.UNPOOLED, false, cameraState,
                new GpuBufferSlice(0, 0), new Vector4f(), false, false);

        renderItemInHand(new PoseStack(), mainCamera, partialTick);
    }

    /** Tilts the view when the camera entity is hurt; the stand-in's entities take no tilt. */
    public void bobHurt(PoseStack poseStack, float partialTick) {
    }

    public void renderItemInHand(PoseStack poseStack, Camera camera, float partialTick) {
    }
}
