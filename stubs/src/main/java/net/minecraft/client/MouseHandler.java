// Stand-in for Minecraft's MouseHandler: only what the mod hooks and the session calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;

import org.lwjgl.glfw.GLFW;

public class MouseHandler {
    private double xpos;
    private double ypos;
    private double accumulatedDX;
    private double accumulatedDY;

    /** A button pressed or released; a press goes to the open screen, else to the key mappings. MouseHandlerMixin hooks it. */
    public void onButton(long window, MouseButtonInfo info, int action) {
        Minecraft minecraft = Minecraft.getInstance();
        InputConstants.Key key = InputConstants.Type.MOUSE.getOrCreate(info.button());
        if (action == GLFW.GLFW_RELEASE) {
            KeyMapping.set(key, false);
        } else if (minecraft.gui.screen() != null) {
            int scale = minecraft.getWindow().getGuiScale();
            minecraft.gui.screen().mouseClicked(new MouseButtonEvent(xpos / scale, ypos / scale, info), false);
        } else {
            KeyMapping.set(key, true);
            KeyMapping.click(key);
        }
    }

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    /** The cursor moved to (x, y); the move is kept for the next turnPlayer. */
    public void onMove(long window, double x, double y) {
        accumulatedDX += x - xpos;
        accumulatedDY += y - ypos;
        xpos = x;
        ypos = y;
    }

    /** Turns the player by the moves since the last call. MouseHandlerMixin redirects the turn. */
    public void turnPlayer(double movementTime) {
        double dx = accumulatedDX, dy = accumulatedDY;
        accumulatedDX = accumulatedDY = 0;
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player != null) {
            minecraft.player.turn(dx, dy);
        }
    }
}
