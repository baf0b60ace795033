package dev.aek.shootingstardemo.client.mixin;

import dev.aek.shootingstardemo.client.magic.WhiteSpace;

import net.minecraft.client.KeyboardHandler;
import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * While White Space captures input and no screen is open, swallows key presses and repeats so they do not reach the game. Presses
 * are passed to {@link WhiteSpace#key}. Keys in the exempt ranges, the screenshot and fullscreen keys, and anything pressed while
 * the debug modifier is held go through as usual.
 */
@Mixin(KeyboardHandler.class)
abstract class KeyboardHandlerMixin {

    @Inject(at = @At("HEAD"), method = "keyPress", cancellable = true)
    private void shootingStarDemo$whiteSpace(long windowHandle, int action, KeyEvent keyEvent, CallbackInfo ci) {
        var client = Minecraft.getInstance();
        // Releases are never swallowed, so a key held as capture starts still gets its release in
        // the game.
        if (action != GLFW.GLFW_RELEASE && windowHandle == client.getWindow().handle() && client.gui.screen() == null && WhiteSpace.capturesInput()) {
            int key = keyEvent.key();
            // Inclusive key-code ranges, plus the screenshot and fullscreen keys and anything
            // pressed with the debug modifier held.
            if (key >= 59 && key <= 69
                    || key >= 104 && key <= 115
                    || client.options.keyScreenshot.matches(keyEvent)
                    || client.options.keyFullscreen.matches(keyEvent)
                    || client.options.keyDebugModifier.isDown()) {
                // Returning without cancelling leaves the key to the game.
                return;
            }
            // Repeats are swallowed but not forwarded, so WhiteSpace.key runs once per press.
            if (action == GLFW.GLFW_PRESS) {
                WhiteSpace.key(keyEvent);
            }
            ci.cancel();
        }
    }
}
