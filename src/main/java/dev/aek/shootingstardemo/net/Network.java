/*
 * Sets up one Forge network channel and registers three message types on it: a client-to-server
 * cast request that calls Casting.request on the server main thread, and two server-to-client
 * payloads passed to replaceable client-side consumers. register must run before any send, and
 * both sides must register in the same order.
 */
package dev.aek.shootingstardemo.net;

import dev.aek.shootingstardemo.magic.Casting;

import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * The entire client/server magic protocol. The server is authoritative: clients
 * send only "cast skill N" requests ({@link CastSkillPayload}); effects are
 * replayed on clients as {@link SpellFxPayload} snapshots.
 */
public final class Network {

    /**
     * Each side accepts only a peer whose version string is exactly equal to this one.
     */
    private static final String PROTOCOL = "1";

    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("shooting_star_demo", "main"),
            () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);

    /** Client-side sink for server-sent effects. */
    public static Consumer<SpellFxPayload> clientSpellFx = fx -> {};
    /** Client-side sink for cooldown tables. */
    public static Consumer<CooldownPayload> clientCooldowns = cd -> {};

    private Network() {}

    public static void register() {
        int id = 0;
        // Message ids come from id++ in registration order, giving 0, 1 and 2, so reordering these
        // blocks changes the ids.
        CHANNEL.messageBuilder(CastSkillPayload.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(CastSkillPayload::write)
                .decoder(CastSkillPayload::read)
                .consumerMainThread((msg, ctx) -> {
                    // getSender is null when no player connection sent the message, and such
                    // requests are dropped.
                    ServerPlayer player = ctx.get().getSender();
                    if (player != null) Casting.request(player, msg.skill());
                })
                .add();
        CHANNEL.messageBuilder(SpellFxPayload.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SpellFxPayload::write)
                .decoder(SpellFxPayload::read)
                .consumerMainThread((msg, ctx) -> DistExecutor.unsafeRunWhenOn(
                        Dist.CLIENT, () -> () -> clientSpellFx.accept(msg)))
                .add();
        CHANNEL.messageBuilder(CooldownPayload.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(CooldownPayload::write)
                .decoder(CooldownPayload::read)
                .consumerMainThread((msg, ctx) -> DistExecutor.unsafeRunWhenOn(
                        Dist.CLIENT, () -> () -> clientCooldowns.accept(msg)))
                .add();
    }

    /**
     * The payload must be an instance of one of the three registered classes.
     */
    public static void toPlayer(ServerPlayer player, Object payload) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), payload);
    }

    public static void toServer(Object payload) {
        CHANNEL.sendToServer(payload);
    }
}
