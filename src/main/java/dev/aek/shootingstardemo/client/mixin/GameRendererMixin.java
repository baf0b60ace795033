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
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Applies the effects' camera shake, the cutscene FOV, and hides the hand during cutscenes.
 */
@Mixin(GameRenderer.class)
abstract class GameRendererMixin {

    /**
     * Injected at HEAD, so the shake is on the pose stack before the method does anything else
     * with it.
     */
    @Inject(method = "m_109117_", at = @At("HEAD"))
    private void shootingStarDemo$shake(PoseStack poseStack, float partialTick, CallbackInfo ci) {
        FxManager.applyShake(poseStack, partialTick);
    }

    /**
     * The cutscene's FOV, derived from the FOV vanilla computed.
     */
    @Inject(method = "m_109141_", at = @At("RETURN"), cancellable = true)
    private void shootingStarDemoCinematicFov(Camera camera, float pt, boolean changingFov,
                                              CallbackInfoReturnable<Double> cir) {
        // Only calls flagged as changing FOV are overridden. The other calls keep the vanilla
        // value even during a cutscene.
        if (!changingFov || !CutsceneDirector.active()) {
            return;
        }
        // The vanilla FOV is narrowed to float for the director and widened back for the return.
        cir.setReturnValue((double) CutsceneDirector.fov(cir.getReturnValue().floatValue()));
    }

    /** No hand while a cutscene is active. */
    @Inject(method = "m_109120_", at = @At("HEAD"), cancellable = true)
    private void shootingStarDemoNoHand(PoseStack poseStack, Camera camera, float pt, CallbackInfo ci) {
        // Cancelling at HEAD skips the whole hand render on every frame the cutscene is active.
        if (CutsceneDirector.active()) {
            ci.cancel();
        }
    }
}
