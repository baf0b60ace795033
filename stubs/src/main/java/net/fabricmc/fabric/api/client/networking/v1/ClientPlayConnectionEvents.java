// Stand-in for Fabric API's ClientPlayConnectionEvents: only what the mod calls.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;

public final class ClientPlayConnectionEvents {
    /** Fired by Minecraft.disconnect while the level and player are still there. */
    public static final Event<Disconnect> DISCONNECT = new Event<>(callbacks -> (handler, client) -> {
        for (Disconnect c : callbacks) c.onPlayDisconnect(handler, client);
    });

    private ClientPlayConnectionEvents() {
    }

    @FunctionalInterface
    public interface Disconnect {
        void onPlayDisconnect(ClientPacketListener handler, Minecraft client);
    }
}
