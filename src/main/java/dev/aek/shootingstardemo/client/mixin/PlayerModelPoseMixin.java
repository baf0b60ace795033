/*
 * Runs after vanilla PlayerModel.setupAnim finishes, reads the CasterPose attached to the render
 * state, and blends each arm's rotation toward the pose's target angles by its weight. With no
 * pose or a weight of zero or below, the vanilla animation is left as it is.
 */
package dev.aek.shootingstardemo.client.mixin;

import dev.aek.shootingstardemo.client.fx.CasterPose;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.util.Mth;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Poses the caster's arms for the cast, blended over the vanilla animation by the pose weight.
 */
@Mixin(PlayerModel.class)
abstract class PlayerModelPoseMixin {

    @Inject(method = "setupAnim(Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;)V", at = @At("TAIL"))
    private void shootingStarDemo$castPose(AvatarRenderState state, CallbackInfo ci) {
        // AvatarPoseMixin stored this frame's pose on the render state.
        CasterPose pose = state.getData(CasterPose.KEY);
        if (pose == null || pose.weight() <= 0.0F) {
            return;
        }
        // The mixin class is not a HumanoidModel to the compiler, so it is cast through Object to
        // reach the arm parts.
        var model = (HumanoidModel<?>) (Object) this;
        float w = pose.weight();
        apply(model.rightArm, pose.rightX(), pose.rightY(), pose.rightZ(), w);
        apply(model.leftArm, pose.leftX(), pose.leftY(), pose.leftZ(), w);
    }

    private static void apply(ModelPart arm,
                              float x, float y, float z, float w) {
        // A NaN x angle leaves that arm on its vanilla pose; y and z are not checked.
        if (Float.isNaN(x)) {
            return;
        }
        // Mth.lerp(w, a, b) gives a + w*(b - a); for example, w 0.25 from 0 toward 1.0 gives 0.25,
        // and w 1 replaces the vanilla angle.
        arm.xRot = Mth.lerp(w, arm.xRot, x);
        arm.yRot = Mth.lerp(w, arm.yRot, y);
        arm.zRot = Mth.lerp(w, arm.zRot, z);
    }
}
