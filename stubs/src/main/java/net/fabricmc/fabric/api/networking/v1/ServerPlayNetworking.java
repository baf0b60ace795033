// Stand-in for Fabric API's ServerPlayNetworking: payloads cross as bytes, through the registered codecs.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ServerPlayNetworking() {
    }

    /** False when the type already has a receiver; throws when its codec is not registered yet. */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        if (!PayloadTypeRegistry.serverboundPlay().has(type.id())) {
            throw new IllegalArgumentException("Cannot register a receiver for " + type.id() + ": its codec is not registered");
        }
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /** Encodes the payload and queues it, as a custom-payload packet, in the player's connection. */
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        player.connection.send(new ClientboundCustomPayloadPacket(payload.type().id(), PayloadTypeRegistry.clientboundPlay().encode(payload)));
    }

    /** The client side's delivery: decodes the bytes and calls the type's receiver with the sender. */
    @SuppressWarnings("unchecked")
    public static void receive(ServerPlayer sender, Identifier id, byte[] data) {
        CustomPacketPayload payload = PayloadTypeRegistry.serverboundPlay().decode(id, data);
        PlayPayloadHandler<CustomPacketPayload> handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(id);
        if (handler != null) handler.receive(payload, new Context(sender));
    }

    /** Sends a payload from the sender's client: encoded, then received as above. */
    public static void receive(ServerPlayer sender, CustomPacketPayload payload) {
        receive(sender, payload.type().id(), PayloadTypeRegistry.serverboundPlay().encode(payload));
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public record Context(ServerPlayer player) {
    }
}
