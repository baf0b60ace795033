package dev.aek.shootingstardemo.star;

import dev.aek.shootingstardemo.registry.ModDamageTypes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Kills a living entity with the shooting star damage type, whatever it takes.
 *
 * <p>Non-player victims that survive are watched and struck again every {@link #tick} for a while, then
 * removed outright.
 */
public final class Erasure {

    /** Damage calls per strike. */
    private static final int BLOWS = 16;
    /** Ticks a victim stays watched. */
    private static final int WATCH = 400;
    /** Damage per blow. */
    private static final float DAMAGE = 1E30F;

    /**
     * left is a one-element array so that tick can count down through a final record field.
     */
    private record Watch(LivingEntity victim, ServerPlayer attacker, int[] left) {
    }

    /**
     * Shared by every level; it holds each victim until tick drops it.
     */
    private static final List<Watch> WATCHED = new ArrayList<>();

    private Erasure() {
    }

    /** Strike the victim and, unless it is a player or already removed, watch it for {@link #WATCH} ticks. */
    public static void strike(ServerLevel level, LivingEntity victim, ServerPlayer attacker) {
        erase(level, victim, attacker);
        // Players are never watched.
        if (victim instanceof Player || victim.isRemoved()) {
            return;
        }
        // Matched by identity, so one entity is never watched twice.
        for (Watch w : WATCHED) {
            if (w.victim == victim) {
                // Already watched: restart its window.
                w.left[0] = WATCH;
                return;
            }
        }
        WATCHED.add(new Watch(victim, attacker, new int[] { WATCH }));
    }

    private static void erase(ServerLevel level, LivingEntity victim, ServerPlayer attacker) {
        // The attacker is credited only while it is not removed.
        DamageSource source = ModDamageTypes.source(level, ModDamageTypes.SHOOTING_STAR,
            attacker != null && !attacker.isRemoved() ? attacker : null);
        // Stops as soon as the victim is dead, after at most BLOWS rounds.
        for (int i = 0; i < BLOWS && victim.isAlive(); i++) {
            // Skip the invulnerability frames.
            victim.setInvulnerableTime(0);
            victim.hurtServer(level, source, DAMAGE);
            // Still alive after the hit: kill it directly.
            if (victim.isAlive()) {
                victim.setHealth(0);
                victim.die(source);
            }
        }
        // Players are never removed here, only damaged and killed.
        if (victim.isAlive() && !(victim instanceof Player)) {
            victim.remove(Entity.RemovalReason.KILLED);
        }
    }

    /** Strike every watched victim that is still alive again, and remove those whose window ran out. */
    public static void tick(MinecraftServer server) {
        for (Iterator<Watch> it = WATCHED.iterator(); it.hasNext(); ) {
            Watch w = it.next();
            LivingEntity victim = w.victim;
            if (victim.isRemoved()) {
                it.remove();
                continue;
            }
            // A victim that is dead but not yet removed is not struck again, but its window still
            // runs.
            if (victim.isAlive() && victim.level() instanceof ServerLevel level) {
                erase(level, victim, w.attacker);
            }
            // Once the window runs out, the victim is removed whatever its state.
            if (--w.left[0] <= 0) {
                if (!victim.isRemoved()) {
                    victim.remove(Entity.RemovalReason.KILLED);
                }
                it.remove();
            }
        }
    }
}
