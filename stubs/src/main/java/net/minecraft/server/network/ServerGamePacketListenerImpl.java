// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection, whose packets wait in an outbox.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private final List<Packet> outbox = new ArrayList<>();

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    /** Queues the packet for the client (a session or a test drains the outbox). */
    public void send(Packet packet) {
        outbox.add(packet);
    }

    /** Takes the packets out of the outbox, oldest first. */
    public List<Packet> drain() {
        List<Packet> out = new ArrayList<>(outbox);
        outbox.clear();
        return out;
    }
}
