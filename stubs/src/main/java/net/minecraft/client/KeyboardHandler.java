// Stand-in for Minecraft's KeyboardHandler: only what the mod hooks and the session calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.input.KeyEvent;

import org.lwjgl.glfw.GLFW;

public class KeyboardHandler {
    /**
     * A key pressed, repeated or released (GLFW actions). Presses and repeats go to the open screen, else to the key
     * mappings (F1 also hides or shows the HUD); a release always lets go of the mappings. KeyboardHandlerMixin hooks it.
     */
    public void keyPress(long window, int action, KeyEvent event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (window != minecraft.getWindow().handle()) return;
        InputConstants.Key key = InputConstants.getKey(event);
        if (action == GLFW.GLFW_RELEASE) {
            KeyMapping.set(key, false);
        } else if (minecraft.gui.screen() != null) {
            minecraft.gui.screen().keyPressed(event);
        } else {
            KeyMapping.set(key, true);
            if (action == GLFW.GLFW_PRESS) KeyMapping.click(key);
            if (action == GLFW.GLFW_PRESS && key.getValue() == 58) minecraft.gui.hud.isHidden = !minecraft.gui.hud.isHidden;
        }
    }
}
