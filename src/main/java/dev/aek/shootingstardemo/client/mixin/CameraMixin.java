package dev.aek.shootingstardemo.client.mixin;

import dev.aek.shootingstardemo.client.cinematic.CameraPose;
import dev.aek.shootingstardemo.client.cinematic.CutsceneDirector;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Drives the camera during a {@link CutsceneDirector} shot.
 *
 * <p>The pose is applied at the {@code TAIL} of {@code Camera.alignWithEntity}, overriding what it computed. The camera is marked
 * detached when the pose is away from the entity's eye.
 */
@Mixin(Camera.class)
abstract class CameraMixin {

    @Shadow private boolean detached;
    @Shadow private Vec3 position;
    @Shadow private float xRot;
    @Shadow private float yRot;
    @Shadow private Entity entity;

    @Shadow protected abstract void setPosition(Vec3 pos);
    @Shadow protected abstract void setRotation(float yaw, float pitch);

    @Inject(method = "alignWithEntity", at = @At("TAIL"))
    private void shootingStarDemo$cinematic(float tickDelta, CallbackInfo ci) {
        // Receives the pose alignWithEntity just computed. Null means no shot is driving the
        // camera, and the vanilla pose stands.
        CameraPose pose = CutsceneDirector.apply(position, yRot, xRot, tickDelta);
        if (pose == null) {
            return;
        }
        // Squared distance: beyond about 0.89 blocks from the eye the camera is marked detached.
        // This mixin only ever sets detached and never clears it.
        if (pose.position().distanceToSqr(entity.getEyePosition(tickDelta)) > 0.8) {
            detached = true;
        }
        setRotation(pose.yaw(), pose.pitch());
        setPosition(pose.position());
    }

    @Inject(method = "calculateFov", at = @At("RETURN"), cancellable = true)
    private void shootingStarDemo$cinematicFov(float tickDelta, CallbackInfoReturnable<Float> cir) {
        if (CutsceneDirector.active()) {
            // The vanilla FOV is passed in and the result replaces it. Nothing changes when no
            // cutscene is active.
            cir.setReturnValue(CutsceneDirector.fov(cir.getReturnValue()));
        }
    }
}
