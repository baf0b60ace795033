/*
 * At the start of each item stack submit, copies that render state's display context into a static
 * field on RemoteRenderer, where it can be read while the stack is drawn.
 */
package dev.aek.shootingstardemo.client.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.aek.shootingstardemo.client.item.RemoteRenderer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.world.item.ItemDisplayContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Records the display context of the stack being submitted, for {@link RemoteRenderer}. */
@Mixin(ItemStackRenderState.class)
abstract class ItemStackRenderStateMixin {

    @Shadow
    ItemDisplayContext displayContext;

    /**
     * HEAD injection puts the context in place before any of submit's own body runs.
     */
    @Inject(method = "submit", at = @At("HEAD"))
    private void shootingStarDemo$context(PoseStack pose, SubmitNodeCollector collector, int light, int overlay, int outline, CallbackInfo ci) {
        // One shared static field, overwritten on every submit, so it holds the context of the
        // latest stack submitted.
        RemoteRenderer.displayContext = displayContext;
    }
}
