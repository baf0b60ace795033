// Stand-in for Minecraft's Gui: the open screen, the HUD's hidden flag, the overlay message and the chat. A frame draws
// the HUD layers in HudElementRegistry's order (none while the HUD is hidden or with no player), then the open screen.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class Gui {
    private static final int OVERLAY_TICKS = 60;
    private static final int CHAT_LINES = 10;

    private final Minecraft minecraft;
    public final Hud hud = new Hud();
    private Screen screen;
    private Component overlayMessage;
    private int overlayTime;
    private final List<Component> chat = new ArrayList<>();
    /** Overlay and chat messages as they arrive, "[overlay] ..." or "[chat] ...", for the session to print and clear. */
    public final List<String> messages = new ArrayList<>();

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Screen screen() {
        return screen;
    }

    /** Opens the screen (null closes it; with no world the title screen opens), runs its init, then AFTER_INIT. */
    public void setScreen(Screen screen) {
        if (screen == null && minecraft.level == null) screen = new TitleScreen();
        this.screen = screen;
        if (screen != null) {
            int width = minecraft.getWindow().getGuiScaledWidth(), height = minecraft.getWindow().getGuiScaledHeight();
            screen.init(minecraft, width, height);
            ScreenEvents.AFTER_INIT.invoker().afterInit(minecraft, screen, width, height);
        }
    }

    public Component overlayMessage() {
        return overlayMessage;
    }

    public void setOverlayMessage(Component message) {
        overlayMessage = message;
        overlayTime = OVERLAY_TICKS;
        messages.add("[overlay] " + message.getString());
    }

    public void addChatMessage(Component message) {
        chat.add(message);
        messages.add("[chat] " + message.getString());
    }

    public void tick() {
        if (overlayTime > 0) overlayTime--;
        if (screen != null) screen.tick();
    }

    /** The GUI part of a frame. */
    public void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        if (minecraft.player != null && !hud.isHidden()) {
            for (Map.Entry<Identifier, HudElement> element : HudElementRegistry.elements().entrySet()) {
                element.getValue().extractRenderState(graphics, deltaTracker);
            }
        }
        if (screen != null) {
            float partial = deltaTracker.getGameTimeDeltaPartialTick(false);
            int scale = minecraft.getWindow().getGuiScale();
            int mouseX = (int) (minecraft.mouseHandler.xpos() / scale), mouseY = (int) (minecraft.mouseHandler.ypos() / scale);
            screen.extractBackground(graphics, mouseX, mouseY, partial);
            screen.extractRenderState(graphics, mouseX, mouseY, partial);
        }
    }

    /** The game's own layers: of them only the overlay message and the chat draw here. */
    public void extractVanilla(Identifier id, GuiGraphicsExtractor graphics) {
        if (id.equals(VanillaHudElements.OVERLAY_MESSAGE) && overlayTime > 0) {
            graphics.centeredText(minecraft.font, overlayMessage, graphics.guiWidth() / 2, graphics.guiHeight() - 68, 0xFFFFFFFF);
        } else if (id.equals(VanillaHudElements.CHAT)) {
            List<Component> shown = chat.subList(Math.max(0, chat.size() - CHAT_LINES), chat.size());
            int y = graphics.guiHeight() - 48 - shown.size() * 9;
            for (Component line : shown) {
                graphics.text(minecraft.font, line, 2, y += 9, 0xFFFFFFFF);
            }
        }
    }

    public static final class Hud {
        public boolean isHidden;

        public boolean isHidden() {
            return isHidden;
        }
    }
}
