package dev.aek.shootingstardemo.spell;

import dev.aek.shootingstardemo.ShootingStarDemo;
import dev.aek.shootingstardemo.magic.Skill;
import dev.aek.shootingstardemo.net.SpellFxPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The runtime of every spell: active instances, stepped once per server tick,
 * plus the helpers that resolve aim into something concrete.
 */
public final class SpellEngine {
    /**
     * ACTIVE is only added to outside the tick loop. Spells started during the loop wait in
     * PENDING.
     */
    private static final List<ActiveSpell> ACTIVE = new ArrayList<>();
    private static final List<ActiveSpell> PENDING = new ArrayList<>();
    private static boolean ticking;

    private SpellEngine() {
    }

    /** Steps every active spell, then adds spells started meanwhile and ticks teleport holds. */
    public static void tick(MinecraftServer server) {
        // While this is true, start() queues into PENDING, so the iterator below never sees a
        // concurrent add.
        ticking = true;
        var it = ACTIVE.iterator();
        while (it.hasNext()) {
            ActiveSpell spell = it.next();
            boolean done;
            try {
                done = spell.tick();
            } catch (RuntimeException e) {
                // one broken spell must not freeze the others
                ShootingStarDemo.LOGGER.error("Spell {} failed", spell.skill.id(), e);
                // A spell that throws is treated as finished and still gets onEnd.
                done = true;
            }
            if (done) {
                // onEnd runs before the spell leaves the list.
                spell.onEnd();
                it.remove();
            }
        }
        ticking = false;
        // Spells queued this tick get their first step on the next server tick.
        ACTIVE.addAll(PENDING);
        PENDING.clear();
        // Holds made by spells this tick are checked right away. Their settle time keeps them from
        // ending at once.
        GreaterTeleportation.tick(server);
    }

    /** Ends and drops every active spell, drops pending ones, and forgets teleport holds. */
    public static void clear() {
        // Only active spells get onEnd. Pending ones are dropped without it.
        ACTIVE.forEach(ActiveSpell::onEnd);
        ACTIVE.clear();
        PENDING.clear();
        GreaterTeleportation.clear();
    }

    /**
     * Starts a spell. Casts triggered from inside {@link ActiveSpell#onTick}
     * are queued, never derailing the list.
     */
    public static void start(ActiveSpell spell) {
        // The payload is built at start, so it uses the caster as given to the constructor.
        if (ticking) PENDING.add(spell);
        else ACTIVE.add(spell);
        // the start-up burst goes to the players around the target
        SpellUtil.broadcast(spell.level, spell.target, spell.fxPayload());
    }

    /** Starts a spell whose start-up burst goes to every player on the server. */
    public static void startEverywhere(ActiveSpell spell) {
        // Unlike start(), the burst is sent to every online player, in any dimension.
        if (ticking) PENDING.add(spell);
        else ACTIVE.add(spell);
        SpellFxPayload fx = spell.fxPayload();
        for (ServerPlayer player : spell.level.getServer().getPlayerList().getPlayers()) {
            ServerPlayNetworking.send(player, fx);
        }
    }

    /** Whether any caster has a running instance of {@code skill}. */
    public static boolean runningAnywhere(Skill skill) {
        // PENDING is included so a spell started earlier in this same tick counts as running.
        for (List<ActiveSpell> list : List.of(ACTIVE, PENDING)) {
            for (ActiveSpell spell : list) if (spell.skill == skill) return true;
        }
        return false;
    }

    /** Whether {@code caster} already has a running instance of {@code skill}. */
    public static boolean running(Skill skill, UUID caster) {
        for (List<ActiveSpell> list : List.of(ACTIVE, PENDING)) {
            for (ActiveSpell spell : list) {
                // Skills are compared by identity.
                if (spell.skill == skill && spell.casterId.equals(caster)) return true;
            }
        }
        return false;
    }

    /**
     * Where the caster's aim lands on the ground.
     *
     * @param range    maximum raycast reach
     * @param fallback horizontal distance used when looking at the sky
     */
    public static Vec3 aimGround(ServerPlayer caster, double range, double fallback) {
        Vec3 eye = caster.getEyePosition();
        Vec3 look = caster.getLookAngle();
        // Fluids are not hit by this pick.
        HitResult blockHit = caster.pick(range, 1.0F, false);
        Vec3 hit = blockHit.getType() == HitResult.Type.MISS ? eye.add(look.scale(range)) : blockHit.getLocation();
        // A creature under the crosshair wins over any block hit.
        LivingEntity mob = crosshairCreature(caster, range);
        Vec3 aim;
        if (mob != null) {
            aim = mob.position();
        } else if (blockHit.getType() != HitResult.Type.MISS) {
            // Pulling back 0.05 along the look keeps the point in the open block in front of the
            // face, not inside the block.
            aim = hit.subtract(look.scale(0.05)); // a hair in front of the struck face
        } else if (look.y >= 0) {
            Vec3 flat = new Vec3(look.x, 0, look.z);
            // Looking almost straight up leaves no horizontal direction, so +Z is used.
            flat = flat.lengthSqr() < 1.0E-4 ? new Vec3(0, 0, 1) : flat.normalize();
            // Starting from the world's max height lets groundBelow find the ground under that
            // column.
            aim = eye.add(flat.scale(fallback)).with(Direction.Axis.Y, caster.level().getMaxY());
        } else {
            // Looking down with nothing hit within range: the end of the ray is used.
            aim = hit;
        }
        // drop the aim point to the ground below it
        return new Vec3(aim.x, groundBelow(caster.level(), aim), aim.z);
    }

    /** A living creature under the caster's crosshair, within reach of their eyes. */
    public static LivingEntity crosshairCreature(ServerPlayer caster, double range) {
        Vec3 eye = caster.getEyePosition();
        HitResult blockHit = caster.pick(range, 1.0F, false);
        Vec3 end = blockHit.getType() == HitResult.Type.MISS ? eye.add(caster.getLookAngle().scale(range))
                : blockHit.getLocation();
        // The search box covers the whole ray plus 1 block. The reach is capped at the block hit,
        // so entities behind a wall are not picked.
        EntityHitResult ehr = ProjectileUtil.getEntityHitResult(caster, eye, end,
                caster.getBoundingBox().expandTowards(end.subtract(eye)).inflate(1.0),
                e -> SpellUtil.affects(e, caster),
                eye.distanceToSqr(end));
        return ehr != null && ehr.getEntity() instanceof LivingEntity le ? le : null;
    }

    /** The first height at or below {@code point} standing on a motion-blocking, non-leaf block. */
    private static int groundBelow(ServerLevel level, Vec3 point) {
        int x = Mth.floor(point.x), z = Mth.floor(point.z);
        LevelChunk chunk = level.getChunk(SectionPos.blockToSectionCoord(x), SectionPos.blockToSectionCoord(z));
        // leaves do not count as ground
        Heightmap.Types top = Heightmap.Types.MOTION_BLOCKING_NO_LEAVES;
        // The scan starts at the lower of the aim point and one above the column's top.
        int y = Math.min(Mth.floor(point.y), chunk.getHeight(top, x & 15, z & 15) + 1);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        while (y > level.getMinY() && !top.isOpaque().test(chunk.getBlockState(cursor.set(x, y - 1, z)))) y--;
        return y;
    }
}
