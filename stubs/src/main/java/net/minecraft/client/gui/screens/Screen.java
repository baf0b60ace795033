// Stand-in for Minecraft's Screen: only what the mod calls. Its widgets are buttons; a left click presses the one under
// the cursor, and Escape closes the screen when shouldCloseOnEsc allows.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<Button> children = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    /** Called by Gui.setScreen: takes the size and builds the widgets again. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        children.clear();
        init();
    }

    protected void init() {
    }

    protected <T extends Button> T addRenderableWidget(T widget) {
        children.add(widget);
        return widget;
    }

    public List<Button> children() {
        return children;
    }

    public Component getTitle() {
        return title;
    }

    public void tick() {
    }

    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partial) {
    }

    /** Draws the widgets; the background is drawn before, by extractBackground. */
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partial) {
        for (Button button : children) button.extractRenderState(graphics, mouseX, mouseY, partial);
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    public boolean isPauseScreen() {
        return true;
    }

    public void onClose() {
        minecraft.gui.setScreen(null);
    }

    /**
     * Handles only Escape; Minecraft's Screen also passes keys to the focused widget and moves
     * focus with Tab and the arrow keys.
     */
    public boolean keyPressed(KeyEvent event) {
        if (event.isEscape() && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        return false;
    }

    /**
     * Presses the button itself; Minecraft's Screen offers the click to each child, which decides
     * whether to take it, then focuses that child.
     */
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (Button button : children) {
            if (event.button() == 1 && button.isMouseOver(event.x(), event.y())) {
                button.onPress();
                return true;
            }
        }
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return false;
    }
}
