// Stand-in for Minecraft's ServerPlayer: only what the mod calls.
package net.minecraft.server.level;

import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.entity.player.Player;

/** A player on the server; everything sent to its client goes through {@link #connection}. */
public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    /** A message over the hotbar (the action bar). */
    public void sendOverlayMessage(Component message) {
        connection.send(new ClientboundSystemChatPacket(message, true));
    }

    /** Moves the player (the stand-in has the one level); coordinates and rotations in relatives are added. */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<Relative> relatives, float yRot, float xRot, boolean setCamera) {
        setPos(relatives.contains(Relative.X) ? getX() + x : x, relatives.contains(Relative.Y) ? getY() + y : y,
                relatives.contains(Relative.Z) ? getZ() + z : z);
        setYRot(relatives.contains(Relative.Y_ROT) ? getYRot() + yRot : yRot);
        setXRot(relatives.contains(Relative.X_ROT) ? getXRot() + xRot : xRot);
        setOnGround(false);
        return true;
    }

    /** Dies and tells every player how. */
    @Override
    public void die(DamageSource source) {
        boolean was = dead;
        super.die(source);
        if (!was && dead) server.getPlayerList().broadcastSystemMessage(source.getLocalizedDeathMessage(this), false);
    }
}
