/*
 * Hooks two GameRenderer methods for the effects: at the start of bobHurt it lets FxManager apply
 * its camera shake to the frame's pose stack, and at the start of renderItemInHand it cancels the
 * call whenever CutsceneDirector reports an active cutscene.
 */
package dev.aek.shootingstardemo.client.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.aek.shootingstardemo.client.cinematic.CutsceneDirector;
import dev.aek.shootingstardemo.client.fx.FxManager;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Applies the effects' camera shake and hides the hand during cutscenes.
 */
@Mixin(GameRenderer.class)
abstract class GameRendererMixin {

    @Inject(method = "bobHurt", at = @At("HEAD"))
    private void shootingStarDemo$shake(PoseStack poseStack, float partialTick, CallbackInfo ci) {
        // Running at HEAD pushes the shake onto the pose stack before the vanilla hurt tilt in the
        // method body is applied.
        FxManager.applyShake(poseStack, partialTick);
    }

    /** No hand while a cutscene is active. */
    @Inject(method = "renderItemInHand", at = @At("HEAD"), cancellable = true)
    private void shootingStarDemoNoHand(PoseStack poseStack, Camera camera, float pt, CallbackInfo ci) {
        if (CutsceneDirector.active()) {
            ci.cancel();
        }
    }
}
