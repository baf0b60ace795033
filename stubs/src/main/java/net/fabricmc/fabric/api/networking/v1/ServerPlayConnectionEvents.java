// Stand-in for Fabric API's ServerPlayConnectionEvents: only what the mod calls.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public final class ServerPlayConnectionEvents {
    /** Fired by PlayerList.placeNewPlayer once the player is in the level. */
    public static final Event<Join> JOIN = new Event<>(callbacks -> (handler, sender, server) -> {
        for (Join c : callbacks) c.onPlayReady(handler, sender, server);
    });

    private ServerPlayConnectionEvents() {
    }

    @FunctionalInterface
    public interface Join {
        void onPlayReady(ServerGamePacketListenerImpl handler, PacketSender sender, MinecraftServer server);
    }
}
