// Stand-in for Minecraft's ClientLevel: only what the mod calls. It mirrors the integrated server's level: blocks, time
// and entities are read from the ServerLevel directly. Particles are recorded; sounds go to the SoundManager.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;

public class ClientLevel extends Level {
    private final ServerLevel server;
    /** Every particle added, in order, for the session to count and clear. */
    public final List<ParticleOptions> particles = new ArrayList<>();

    public ClientLevel(ServerLevel server) {
        super(true);
        this.server = server;
    }

    public ServerLevel serverLevel() {
        return server;
    }

    @Override
    public boolean hasChunk(int x, int z) {
        return server.hasChunk(x, z);
    }

    @Override
    public LevelChunk getChunk(int x, int z) {
        return server.getChunk(x, z);
    }

    @Override
    public long getGameTime() {
        return server.getGameTime();
    }

    /** The entity with the id; the local player stands for its server twin. */
    public Entity getEntity(int id) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player != null && player.getId() == id) return player;
        return server.getEntity(id);
    }

    public void addParticle(ParticleOptions options, boolean overrideLimiter, boolean alwaysShow,
                            double x, double y, double z, double xd, double yd, double zd) {
        particles.add(options);
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch,
                               boolean distanceDelay) {
        Minecraft.getInstance().getSoundManager().play(new SimpleSoundInstance(sound.location(), source, volume, pitch,
                SoundInstance.createUnseededRandom(), false, 0, SoundInstance.Attenuation.LINEAR, x, y, z, false));
    }
}
