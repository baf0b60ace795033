package dev.aek.shootingstardemo.client.mixin;

import dev.aek.shootingstardemo.client.fx.CasterPose;
import dev.aek.shootingstardemo.client.fx.FxManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Poses the caster's arms for the cast, blended over the vanilla animation by the pose weight.
 */
@Mixin(PlayerModel.class)
abstract class PlayerModelPoseMixin {

    /**
     * At TAIL vanilla has already posed the arms, so the cast pose is blended over them rather
     * than replaced later.
     */
    @Inject(method = "m_6973_(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("TAIL"))
    private void shootingStarDemo$castPose(LivingEntity entity, float limbSwing, float limbSwingAmount,
                                           float ageInTicks, float netHeadYaw, float headPitch,
                                           CallbackInfo ci) {
        // Looked up by entity id. The partial tick comes from the client rather than from the
        // model arguments.
        CasterPose pose = FxManager.casterPose(entity.m_19879_(), Minecraft.m_91087_().m_91296_());
        // A missing pose or a weight of zero or below leaves the vanilla pose untouched.
        if (pose == null || pose.weight() <= 0.0F) {
            return;
        }
        // Cast through Object so the mixin instance can be used as the model it is applied to.
        var model = (HumanoidModel<?>) (Object) this;
        float w = pose.weight();
        apply(model.f_102811_, pose.rightX(), pose.rightY(), pose.rightZ(), w);
        apply(model.f_102812_, pose.leftX(), pose.leftY(), pose.leftZ(), w);
    }

    private static void apply(ModelPart arm,
                              float x, float y, float z, float w) {
        // A NaN x leaves the whole arm alone; y and z are not checked.
        if (Float.isNaN(x)) {
            return;
        }
        // Each axis is blended from the vanilla value toward the pose by weight w.
        arm.f_104203_ = Mth.m_14179_(w, arm.f_104203_, x);
        arm.f_104204_ = Mth.m_14179_(w, arm.f_104204_, y);
        arm.f_104205_ = Mth.m_14179_(w, arm.f_104205_, z);
    }
}
