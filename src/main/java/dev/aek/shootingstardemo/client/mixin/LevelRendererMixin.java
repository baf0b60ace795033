package dev.aek.shootingstardemo.client.mixin;

import com.mojang.blaze3d.resource.GraphicsResourceAllocator;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;

import dev.aek.shootingstardemo.client.fx.FxManager;
import dev.aek.shootingstardemo.client.render.Watermark;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.joml.Vector4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Brackets LevelRenderer.render: the view rotation and projection are captured at HEAD so they are
 * current when the effects are drawn at RETURN.
 */
@Mixin(LevelRenderer.class)
abstract class LevelRendererMixin {

    /** Hands the frame's view rotation and projection from the camera state to {@link FxManager}. */
    @Inject(method = "render", at = @At("HEAD"))
    private void shootingStarDemo$capture(
            GraphicsResourceAllocator graphicsResourceAllocator,
            boolean spectator,
            CameraRenderState cameraRenderState,
            GpuBufferSlice fog,
            Vector4f fogColor,
            boolean renderOutline,
            boolean blockOutline,
            CallbackInfo ci
    ) {
        // Captured every frame, before any level rendering.
        FxManager.captureView(cameraRenderState.viewRotationMatrix);
        FxManager.captureProjection(cameraRenderState.projectionMatrix);
    }

    /** Draws the {@link FxManager} effects after the level, then the {@link Watermark} over them. */
    @Inject(method = "render", at = @At("RETURN"))
    private void shootingStarDemo$render(
            GraphicsResourceAllocator graphicsResourceAllocator,
            boolean spectator,
            CameraRenderState cameraRenderState,
            GpuBufferSlice fog,
            Vector4f fogColor,
            boolean renderOutline,
            boolean blockOutline,
            CallbackInfo ci
    ) {
        // Uses the main camera and the same partial tick as the level render. RETURN runs only
        // when render returns normally, so a thrown exception skips the effects.
        FxManager.render(Minecraft.getInstance().gameRenderer.mainCamera(), cameraRenderState.cameraEntityPartialTicks);
        Watermark.draw();
    }
}
