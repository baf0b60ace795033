package dev.aek.shootingstardemo.spell;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Greater Teleportation — moves the caster up into the sky beside a target
 * point, facing it, and holds them there with gravity cancelled for a while.
 * Slow falling covers the hold and the way down after it.
 *
 * <p>A hold ends when its time runs out, when the caster dies, or when they
 * stand on the ground after the first {@link #SETTLE} ticks.
 */
public final class GreaterTeleportation {
    /** Blocks above the highest nearby ground at which the caster is placed. */
    public static final double ALTITUDE = 48.0;

    /** Horizontal offset, in blocks, of the neighbouring columns checked around a perch. */
    private static final int AROUND = 8;
    /**
     * Bearings tried for a perch, in degrees off the direction from the target
     * back toward the caster: straight first, then widening to either side.
     */
    private static final double[] TURNS = {0, 20, -20, 40, -40, 60, -60};

    /** Assumed descent speed under slow falling, in blocks/tick, used to size the effect. */
    private static final double SLOW_FALL = 0.45;
    /** Extra ticks of slow falling beyond the estimated descent. */
    private static final int SLOW_FALL_LEAD = 100;

    /** Ticks after the lift during which standing on the ground does not yet end the hold. */
    private static final int SETTLE = 20;

    /**
     * ADD_MULTIPLIED_TOTAL with -1 scales the final gravity by (1 - 1) = 0. The fixed id lets a
     * repeat cast update this one modifier and lets release remove it.
     */
    private static final AttributeModifier WEIGHTLESS = new AttributeModifier(
            Identifier.fromNamespaceAndPath("shooting_star_demo", "greater_teleportation"),
            -1, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);

    /**
     * Both are server tick counts from getTickCount().
     */
    private record Hold(int since, int until) {}

    /** Held player → tick their weightless hold began and tick it ends. */
    private static final Map<UUID, Hold> HELD = new HashMap<>();

    private GreaterTeleportation() {}

    /**
     * Lifts the caster into the sky {@code refuge} blocks from {@code target},
     * if they stand horizontally within {@code zone} blocks of it, and holds
     * them weightless for {@code ticks}. Returns where they were placed, or
     * null when out of range or no clear spot was found.
     */
    public static Vec3 lift(ServerPlayer caster, Vec3 target, double zone, double refuge, int ticks) {
        // Only horizontal distance counts. A caster exactly zone blocks away is out of range, and
        // a zone of 0 or less always fails.
        if (zone <= 0 || Math.hypot(caster.getX() - target.x, caster.getZ() - target.z) >= zone) return null;

        Vec3 to = destination(caster, target, refuge);
        if (to == null) return null; // no clear spot found

        ServerLevel level = caster.level();
        // face the target from the new position
        double dx = target.x - to.x, dz = target.z - to.z, dy = target.y - (to.y + caster.getEyeHeight());
        // 57.29578 converts radians to degrees. Subtracting 90 turns the atan2 angle into a yaw
        // where 0 faces +Z. For example, a target straight at +Z gives 90 - 90 = 0.
        float yaw = (float) (Mth.atan2(dz, dx) * 57.29578F) - 90.0F;
        // Pitch is positive when looking down, so a target below (dy < 0) gives a positive pitch.
        float pitch = (float) (-Mth.atan2(dy, Math.sqrt(dx * dx + dz * dz)) * 57.29578F);
        // The caster arrives neither riding nor gliding.
        if (caster.isPassenger()) caster.stopRiding();
        if (caster.isFallFlying()) caster.stopFallFlying();
        caster.teleportTo(level, to.x, to.y, to.z, Set.of(), yaw, pitch, false);
        // Fall distance built up before the lift must not carry over to the landing.
        caster.resetFallDistance();
        // players allowed to fly are put into flight
        if (caster.getAbilities().mayfly) {
            caster.getAbilities().flying = true;
            caster.onUpdateAbilities();
        }
        hold(caster, ticks);
        return to;
    }

    /**
     * Tries each bearing in {@link #TURNS} around the target, {@code distance}
     * blocks out, and returns the first clear spot in the sky, or null.
     */
    private static Vec3 destination(ServerPlayer caster, Vec3 target, double distance) {
        // The direction from the target back toward the caster; when standing
        // on the target, the direction behind the caster.
        Vec3 from = new Vec3(caster.getX() - target.x, 0, caster.getZ() - target.z);
        // Within 1 block horizontally the offset is too short to give a direction, so the caster's
        // yaw is used. The vector built from it is already unit length.
        if (from.lengthSqr() < 1) {
            double yaw = Math.toRadians(caster.getYRot());
            from = new Vec3(Math.sin(yaw), 0, -Math.cos(yaw));
        } else {
            from = from.normalize();
        }

        for (double turn : TURNS) {
            double a = Math.toRadians(turn);
            // Rotates the unit bearing by turn degrees in the XZ plane. For example, from = (1, 0)
            // and turn 20 gives (cos 20°, sin 20°) scaled by distance.
            double x = target.x + distance * (from.x * Math.cos(a) - from.z * Math.sin(a));
            double z = target.z + distance * (from.x * Math.sin(a) + from.z * Math.cos(a));
            Vec3 perch = sky(caster, x, z);
            if (perch != null) return perch;
        }
        return null;
    }

    /**
     * The first spot at (x, z), from {@link #ALTITUDE} above the highest
     * nearby ground up to the dimension's logical ceiling, where the caster
     * fits without collision or liquid. Null when the column has no ground,
     * its surface is lava, or no such spot exists.
     */
    private static Vec3 sky(ServerPlayer caster, double x, double z) {
        ServerLevel level = caster.level();
        int bx = Mth.floor(x), bz = Mth.floor(z);
        int surface = land(level, bx, bz);
        // A heightmap at the world floor means the column has no ground. The block just under the
        // surface is the one checked for lava.
        if (surface <= level.getMinY()
                || level.getFluidState(new BlockPos(bx, surface - 1, bz)).is(FluidTags.LAVA)) return null;

        // Take the highest ground among the column and its neighbours.
        int highest = surface;
        // Offsets -8, 0 and 8 on each axis give a 3×3 grid of 9 columns, the perch column
        // included.
        for (int ox = -AROUND; ox <= AROUND; ox += AROUND) {
            for (int oz = -AROUND; oz <= AROUND; oz += AROUND) highest = Math.max(highest, land(level, bx + ox, bz + oz));
        }
        // Start ALTITUDE above the highest ground, capped so the body fits under the logical
        // ceiling. For example, ground at 70 gives a first try at y 118.
        double y = Math.min(highest + ALTITUDE, level.getMinY() + level.dimensionType().logicalHeight()
                - caster.getType().getDimensions().height());
        EntityDimensions size = caster.getType().getDimensions();
        // Only heights at or above the start are tried, one block at a time, up to the ceiling.
        for (; y <= level.getMinY() + level.dimensionType().logicalHeight() - size.height(); y++) {
            AABB body = size.makeBoundingBox(x, y, z);
            if (level.noCollision(caster, body) && !level.containsAnyLiquid(body)) return new Vec3(x, y, z);
        }
        return null;
    }

    /** One above the highest motion-blocking block in the column, leaves included. */
    private static int land(ServerLevel level, int x, int z) {
        // getChunk may load or generate the chunk. "& 15" gives the local coordinate within the
        // chunk, also for negative x and z.
        LevelChunk chunk = level.getChunk(SectionPos.blockToSectionCoord(x), SectionPos.blockToSectionCoord(z));
        // +1 gives the first block above the top motion-blocking one.
        return chunk.getHeight(Heightmap.Types.MOTION_BLOCKING, x & 15, z & 15) + 1;
    }

    /**
     * Cancels the caster's gravity for {@code ticks} and gives them slow
     * falling to cover the hold and the descent after it.
     */
    private static void hold(ServerPlayer caster, int ticks) {
        AttributeInstance gravity = caster.getAttribute(Attributes.GRAVITY);
        if (gravity != null) {
            // A second cast updates the existing modifier instead of failing on a duplicate id.
            gravity.addOrUpdateTransientModifier(WEIGHTLESS);
            // Re-arming a hold that already runs is one hold, not two:
            // it restarts and ends at the later of the two end ticks.
            int now = caster.level().getServer().getTickCount();
            // For example, a hold (100, 300) re-armed at tick 150 for 100 ticks becomes (150,
            // 300). The settle time counts from the latest lift.
            HELD.merge(caster.getUUID(), new Hold(now, now + ticks),
                    (was, again) -> new Hold(again.since(), Math.max(was.until(), again.until())));
        }
        // Slow falling is given even when the player has no gravity attribute and so no hold is
        // recorded.
        slowFall(caster, ticks);
    }

    /**
     * Ends a hold: restores gravity, clears the fall distance, and, if the
     * player is still airborne, grants slow falling for the way down.
     */
    private static void release(ServerPlayer player) {
        AttributeInstance gravity = player.getAttribute(Attributes.GRAVITY);
        if (gravity != null) gravity.removeModifier(WEIGHTLESS.id());
        player.resetFallDistance();
        // After the hold, slow falling only covers the remaining drop plus the lead.
        if (!player.onGround()) slowFall(player, 0);
    }

    /**
     * Releases holds that ran out, whose player died, or whose player stands
     * on the ground after the settle time; forgets players who left.
     */
    public static void tick(MinecraftServer server) {
        if (HELD.isEmpty()) return;
        int now = server.getTickCount();
        Iterator<Map.Entry<UUID, Hold>> held = HELD.entrySet().iterator();
        while (held.hasNext()) {
            Map.Entry<UUID, Hold> detained = held.next();
            Hold hold = detained.getValue();
            ServerPlayer player = server.getPlayerList().getPlayer(detained.getKey());
            // A player who is no longer online is dropped without a release, since there is no
            // player object to act on.
            if (player == null) { held.remove(); continue; }

            boolean timeLeft = now < hold.until();
            boolean playing = player.isAlive();
            boolean landed = player.onGround();
            // Landing inside the first SETTLE ticks keeps the hold. For example, a hold from tick
            // 100 seen on the ground at tick 115 goes on.
            boolean stillSettling = !landed || now - hold.since() <= SETTLE;
            if (timeLeft && playing && stillSettling) continue;

            // The entry is removed through the iterator before release, so the map is never
            // changed behind the loop.
            held.remove();
            release(player);
        }
    }

    /** Forgets every hold without releasing anyone. */
    public static void clear() {
        // Gravity modifiers and effects already applied stay on the players.
        HELD.clear();
    }

    /**
     * Gives slow falling long enough for {@code after} ticks plus the
     * remaining drop to the ground at {@link #SLOW_FALL}, with a margin.
     */
    private static void slowFall(ServerPlayer caster, int after) {
        // Invulnerable players get no slow falling from here.
        if (caster.getAbilities().invulnerable) return;
        double drop = caster.getY() - land(caster.level(), Mth.floor(caster.getX()), Mth.floor(caster.getZ()));
        // For example, a 90-block drop and after = 200 gives 200 + ceil(90 / 0.45) + 100 = 500
        // ticks.
        int ticks = after + (int) Math.ceil(Math.max(0, drop) / SLOW_FALL) + SLOW_FALL_LEAD;
        caster.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, ticks, 0, true, false, true));
    }
}
