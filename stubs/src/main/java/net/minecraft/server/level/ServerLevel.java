// Stand-in for Minecraft's ServerLevel: only what the mod calls. The flat world of Level, plus entities, game time,
// game rules and chunk tickets. Sounds and particles are recorded in public lists, not played.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final GameRules gameRules = new GameRules();
    private final List<Entity> entities = new ArrayList<>();

    public record PlayedSound(SoundEvent sound, double x, double y, double z) {
    }

    public record SentParticles(ParticleOptions options, int count) {
    }

    /** Every sound played, in order. */
    public final List<PlayedSound> sounds = new ArrayList<>();
    /** Every particle burst sent, in order. */
    public final List<SentParticles> particles = new ArrayList<>();

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    /** One game tick: time advances and every entity still in the level ticks; removed entities leave. */
    public void tick() {
        gameTime++;
        for (Entity entity : new ArrayList<>(entities)) {
            if (!entity.isRemoved()) entity.tick();
        }
        entities.removeIf(Entity::isRemoved);
    }

    public boolean addFreshEntity(Entity entity) {
        entities.add(entity);
        return true;
    }

    public void addNewPlayer(ServerPlayer player) {
        addFreshEntity(player);
    }

    /** The entity with the id, or null. */
    public Entity getEntity(int id) {
        for (Entity entity : entities) {
            if (entity.getId() == id) return entity;
        }
        return null;
    }

    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof ServerPlayer player && !player.isRemoved()) out.add(player);
        }
        return out;
    }

    /** Entities, other than {@code except}, whose box meets {@code box} and that pass the filter. */
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        return getEntitiesOfClass(Entity.class, box, e -> e != except && filter.test(e));
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity entity : entities) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(box) && filter.test(type.cast(entity))) {
                out.add(type.cast(entity));
            }
        }
        return out;
    }

    /** Records the burst and returns how many players are near enough to see it (32 blocks, 512 when forced). */
    public <T extends ParticleOptions> int sendParticles(T options, boolean overrideLimiter, boolean alwaysShow, double x, double y, double z,
            int count, double dx, double dy, double dz, double speed) {
        particles.add(new SentParticles(options, count));
        double range = overrideLimiter ? 512 : 32;
        int seen = 0;
        for (ServerPlayer player : players()) {
            if (player.position().distanceToSqr(new Vec3(x, y, z)) <= range * range) seen++;
        }
        return seen;
    }

    public void playSound(Entity except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        sounds.add(new PlayedSound(sound, x, y, z));
    }
}
