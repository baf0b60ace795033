// Stand-in for Fabric API's ClientPlayNetworking: payloads cross as bytes, through the registered codecs.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class ClientPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();
    /** What the client sent, for the session to print and clear. */
    public static final List<CustomPacketPayload> SENT = new ArrayList<>();

    private ClientPlayNetworking() {
    }

    /** False when the type already has a receiver; throws when its codec is not registered yet. */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        if (!PayloadTypeRegistry.clientboundPlay().has(type.id())) {
            throw new IllegalArgumentException("Cannot register a receiver for " + type.id() + ": its codec is not registered");
        }
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /** Encodes the payload and hands the bytes to the integrated server, from the local player's server twin. */
    public static void send(CustomPacketPayload payload) {
        SENT.add(payload);
        ServerPlayNetworking.receive(Minecraft.getInstance().player.serverPlayer(), payload);
    }

    /** The session's delivery of a server payload, decoded from its bytes: calls the type's receiver. */
    @SuppressWarnings("unchecked")
    public static void receive(CustomPacketPayload payload) {
        PlayPayloadHandler<CustomPacketPayload> handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type().id());
        if (handler != null) handler.receive(payload, new Context(Minecraft.getInstance()));
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public record Context(Minecraft client) {
    }
}
