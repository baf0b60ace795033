package dev.aek.shootingstardemo.client.mixin;

import dev.aek.shootingstardemo.client.magic.WhiteSpace;

import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.player.LocalPlayer;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * While White Space captures input and no screen is open, button presses go to {@link WhiteSpace#click} instead of the game, and
 * the player turns only as far as {@link WhiteSpace#limitTurn} allows.
 */
@Mixin(MouseHandler.class)
abstract class MouseHandlerMixin {

    @Inject(at = @At("HEAD"), method = "onButton", cancellable = true)
    private void shootingStarDemo$whiteSpace(long windowHandle, MouseButtonInfo info, int action, CallbackInfo ci) {
        var client = Minecraft.getInstance();
        // Releases are never swallowed, as with keys.
        if (action == GLFW.GLFW_PRESS && windowHandle == client.getWindow().handle() && client.gui.screen() == null && WhiteSpace.capturesInput()) {
            WhiteSpace.click(info);
            ci.cancel();
        }
    }

    @Redirect(method = "turnPlayer", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/player/LocalPlayer;turn(DD)V"))
    private void shootingStarDemo$limitTurn(LocalPlayer player, double dx, double dy) {
        // limitTurn passes the turn through unchanged while White Space is closed.
        double[] turn = WhiteSpace.limitTurn(dx, dy);
        player.turn(turn[0], turn[1]);
    }
}
