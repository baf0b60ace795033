// Stand-in for Fabric API's ServerLifecycleEvents: only what the mod calls.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleEvents {
    /** Fired by MinecraftServer.stopServer. */
    public static final Event<ServerStopping> SERVER_STOPPING = new Event<>(callbacks -> server -> {
        for (ServerStopping c : callbacks) c.onServerStopping(server);
    });

    private ServerLifecycleEvents() {
    }

    @FunctionalInterface
    public interface ServerStopping {
        void onServerStopping(MinecraftServer server);
    }
}
