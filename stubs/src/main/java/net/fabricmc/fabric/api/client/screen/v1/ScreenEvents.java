// Stand-in for Fabric API's ScreenEvents: only what the mod calls.
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public final class ScreenEvents {
    /** Fired by Gui.setScreen once the screen's init has run. */
    public static final Event<AfterInit> AFTER_INIT = new Event<>(callbacks -> (client, screen, scaledWidth, scaledHeight) -> {
        for (AfterInit c : callbacks) c.afterInit(client, screen, scaledWidth, scaledHeight);
    });

    private ScreenEvents() {
    }

    @FunctionalInterface
    public interface AfterInit {
        void afterInit(Minecraft client, Screen screen, int scaledWidth, int scaledHeight);
    }
}
