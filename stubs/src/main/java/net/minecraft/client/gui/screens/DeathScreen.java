// Stand-in for Minecraft's DeathScreen: opened by Minecraft.tick when the player dies; shows the cause.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class DeathScreen extends Screen {
    private final Component causeOfDeath;

    /**
     * Adds no buttons, unlike Minecraft's death screen, which offers respawn and title-screen
     * buttons.
     */
    public DeathScreen(Component causeOfDeath) {
        super(Component.literal("You Died!"));
        this.causeOfDeath = causeOfDeath;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partial) {
        graphics.centeredText(font, title, width / 2, 30, 0xFFFFFFFF);
        if (causeOfDeath != null) graphics.centeredText(font, causeOfDeath, width / 2, 85, 0xFFFFFFFF);
        super.extractRenderState(graphics, mouseX, mouseY, partial);
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
