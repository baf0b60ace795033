/*
 * Hooks the client avatar renderer so that each time it fills an avatar's render state, the
 * effects manager's caster pose for that entity is attached to the state under a shared key for
 * later rendering steps to read.
 */
package dev.aek.shootingstardemo.client.mixin;

import dev.aek.shootingstardemo.client.fx.CasterPose;
import dev.aek.shootingstardemo.client.fx.FxManager;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.renderer.entity.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.Avatar;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Stores the caster pose for each avatar on its render state once the state
 * has been filled in.
 */
@Environment(EnvType.CLIENT)
@Mixin(AvatarRenderer.class)
abstract class AvatarPoseMixin {

    /**
     * Injecting at TAIL runs after the renderer's own extraction, so the pose is attached once the
     * rest of the state is filled.
     */
    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void shootingStarDemo$castPose(
            Avatar avatar, AvatarRenderState state, float partialTick, CallbackInfo ci) {
        // The pose is looked up by entity id and interpolated with this frame's partial tick.
        state.setData(CasterPose.KEY, FxManager.casterPose(avatar.getId(), partialTick));
    }
}
