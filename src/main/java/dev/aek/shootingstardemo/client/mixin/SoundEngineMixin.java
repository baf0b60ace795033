package dev.aek.shootingstardemo.client.mixin;

import dev.aek.shootingstardemo.client.fx.FxManager;

import net.minecraft.client.sounds.SoundEngine;
import net.minecraft.sounds.SoundSource;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Nearly mutes sound categories while the effects ask for silence.
 */
@Mixin(SoundEngine.class)
abstract class SoundEngineMixin {

    /**
     * Null categories, and every call while not silenced, fall through to vanilla.
     */
    @Inject(method = "getVolume", at = @At("HEAD"), cancellable = true)
    private void shootingStarDemo$hush(@Nullable SoundSource category, CallbackInfoReturnable<Float> cir) {
        // Everything except player sounds and the master category is hushed.
        if (FxManager.silenced()
                && category != null
                && category != SoundSource.PLAYERS
                && category != SoundSource.MASTER) {
            // Replaces the vanilla value and skips the rest of the method.
            cir.setReturnValue(0.0001F);
        }
    }
}
