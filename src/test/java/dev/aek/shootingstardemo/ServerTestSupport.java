package dev.aek.shootingstardemo;

import dev.aek.shootingstardemo.net.CastSkillPayload;
import dev.aek.shootingstardemo.registry.ModItems;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

/** A stand-in server with its flat overworld and a creative player holding the remote at (0.5, -60, 0.5), looking 30° down. */
public final class ServerTestSupport {
    /** What the mod logged while it started. */
    public static String startLog;

    public final MinecraftServer server = new MinecraftServer();
    public final ServerLevel level = server.overworld();
    public final ServerPlayer player;

    public ServerTestSupport() {
        startMod();
        player = join("Caster");
        player.connection.drain();
    }

    /** Starts the mod once per JVM, as the loader does: its registries are static. */
    public static synchronized void startMod() {
        if (startLog != null) return;
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            net.fabricmc.loader.impl.Launcher.initialize();
        } finally {
            System.setErr(err);
            startLog = log.toString();
            err.print(startLog);
        }
    }

    /** A new creative player holding the remote, placed on the server (JOIN fires). */
    public ServerPlayer join(String name) {
        ServerPlayer p = new ServerPlayer(server, level, name);
        p.setPos(0.5, -60, 0.5);
        p.setXRot(30);
        p.setGameMode(GameType.CREATIVE);
        p.getInventory().setItem(0, new ItemStack(ModItems.STELLAR_REMOTE));
        server.getPlayerList().placeNewPlayer(p);
        return p;
    }

    public <T extends Entity> T spawn(EntityType<T> type, double x, double y, double z) {
        T entity = type.create(level);
        entity.setPos(x, y, z);
        level.addFreshEntity(entity);
        return entity;
    }

    /** The client's cast request, through the registered receiver. */
    public static void cast(ServerPlayer p, int skill) {
        ServerPlayNetworking.receive(p, new CastSkillPayload(skill));
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) server.tickServer();
    }

    /** Empties the player's outbox: custom payloads decoded, other packets as they are. */
    public static List<Object> drain(ServerPlayer p) {
        List<Object> out = new ArrayList<>();
        for (Packet packet : p.connection.drain()) {
            out.add(packet instanceof ClientboundCustomPayloadPacket c ? PayloadTypeRegistry.clientboundPlay().decode(c.id(), c.data()) : packet);
        }
        return out;
    }

    public static <T> List<T> only(List<Object> sent, Class<T> type) {
        return sent.stream().filter(type::isInstance).map(type::cast).toList();
    }

    /** The action-bar texts among what was sent. */
    public static List<String> overlays(List<Object> sent) {
        return only(sent, ClientboundSystemChatPacket.class).stream().filter(ClientboundSystemChatPacket::overlay)
                .map(m -> m.content().getString()).toList();
    }

    /** Fires SERVER_STOPPING, which clears the static spell and cast state. */
    public void stop() {
        server.stopServer();
    }
}
