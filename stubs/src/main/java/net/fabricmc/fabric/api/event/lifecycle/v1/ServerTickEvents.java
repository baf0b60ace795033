// Stand-in for Fabric API's ServerTickEvents: only what the mod calls.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public final class ServerTickEvents {
    /** Fired by MinecraftServer.tickServer after the levels have ticked. */
    public static final Event<EndTick> END_SERVER_TICK = new Event<>(callbacks -> server -> {
        for (EndTick c : callbacks) c.onEndTick(server);
    });

    private ServerTickEvents() {
    }

    @FunctionalInterface
    public interface EndTick {
        void onEndTick(MinecraftServer server);
    }
}
