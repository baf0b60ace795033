package dev.aek.shootingstardemo.client.mixin;

import dev.aek.shootingstardemo.client.fx.CasterPose;
import dev.aek.shootingstardemo.client.fx.FxManager;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10055;
import net.minecraft.class_1007;
import net.minecraft.class_11890;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Stores the caster pose for each avatar on its render state once the state
 * has been filled in.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_1007.class)
abstract class AvatarPoseMixin {

    /**
     * Injecting at TAIL lets the original method finish writing the state first, so the pose is
     * added last.
     */
    @Inject(method = "method_62604", at = @At("TAIL"))
    private void shootingStarDemo$castPose(
            class_11890 avatar, class_10055 state, float partialTick, CallbackInfo ci) {
        // partialTick is passed on so the pose matches this render frame.
        state.setData(CasterPose.KEY, FxManager.casterPose(avatar.method_5628(), partialTick));
    }
}
