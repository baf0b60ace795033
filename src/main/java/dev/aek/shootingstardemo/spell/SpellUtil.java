package dev.aek.shootingstardemo.spell;

import dev.aek.shootingstardemo.registry.ModDamageTypes;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Shared entity-targeting and hurting rules for spell implementations. */
public final class SpellUtil {
    /** Radius, in blocks, within which players receive a spell's start-up burst. */
    public static final double BROADCAST_RANGE = 512.0;

    private SpellUtil() {
    }

    /**
     * Whether {@code entity} may be hit by {@code caster}'s spell: it must be
     * living, alive, not an armor stand and not a spectator, and — when a
     * caster is given — not the caster, not riding the same vehicle as the
     * caster, and not a pet the caster owns.
     */
    public static boolean affects(Entity entity, ServerPlayer caster) {
        // Spells only hit living, alive, non-armor-stand entities.
        if (!(entity instanceof LivingEntity living) || !living.isAlive() || entity instanceof ArmorStand) return false;
        if (entity.isSpectator()) return false;
        if (caster != null) {
            // With a null caster, the caster, vehicle and pet checks are skipped.
            if (entity == caster || entity.isPassengerOfSameVehicle(caster)) return false;
            // spare the caster's own pets
            if (entity instanceof OwnableEntity own
                    && own.getOwnerReference() != null
                    && caster.getUUID().equals(own.getOwnerReference().getUUID())) return false;
        }
        return true;
    }

    /** Whether {@code entity} is one of the vanilla bosses: ender dragon, wither, elder guardian or warden. */
    public static boolean isBoss(LivingEntity entity) {
        return entity instanceof EnderDragon
                || entity instanceof WitherBoss
                || entity instanceof ElderGuardian
                || entity instanceof Warden;
    }

    /** Hurts {@code target} on the caster's behalf, with the given spell damage type. */
    public static void hurt(ServerLevel level, LivingEntity target, ServerPlayer caster,
                            ResourceKey<DamageType> type, float amount) {
        target.hurtServer(level, ModDamageTypes.source(level, type, caster), amount);
    }

    /**
     * Affected living entities within {@code radius} of {@code centre} — by
     * true distance, not just inside the query box.
     */
    public static List<LivingEntity> livingAround(ServerLevel level, Vec3 centre, double radius, ServerPlayer caster) {
        // The query box is a cube of side 2 × radius. The distance check trims it to a sphere
        // measured from each entity's position.
        AABB box = AABB.ofSize(centre, radius * 2, radius * 2, radius * 2);
        double r2 = radius * radius;
        List<LivingEntity> out = new ArrayList<>();
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box,
                candidate -> affects(candidate, caster))) {
            // An entity exactly at radius distance is included.
            if (e.position().distanceToSqr(centre) <= r2) out.add(e);
        }
        return out;
    }

    /** Gives the caster two seconds of Resistance V and Fire Resistance. */
    public static void ward(ServerPlayer caster) {
        // 40 ticks is two seconds, and amplifier 4 is level V. The effects are ambient, show no
        // particles and show an icon.
        caster.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 40, 4, true, false, true));
        caster.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 40, 0, true, false, true));
    }

    /** Whether the {@code mobGriefing} game rule is on in {@code level}. */
    public static boolean griefing(ServerLevel level) {
        return level.getGameRules().get(GameRules.MOB_GRIEFING);
    }

    /**
     * Whether a spell may break the block: not air, no block entity, and a
     * hardness of at least 0 and below 60.
     */
    public static boolean breakable(ServerLevel level, BlockPos pos, BlockState state) {
        // Blocks with a block entity are never broken by spells.
        if (state.isAir() || state.hasBlockEntity()) return false;
        float hardness = state.getDestroySpeed(level, pos);
        // Blocks with a negative destroy speed, which cannot be broken by hand, are excluded.
        return hardness >= 0 && hardness < 60;
    }

    /** The surface height at {@code (x, z)}, ignoring leaves. */
    public static int surfaceY(ServerLevel level, int x, int z) {
        return level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
    }

    // ---- start-up broadcasting ----
    /** Sends a spell's start-up burst to the players within {@link #BROADCAST_RANGE} of the origin. */
    public static void broadcast(ServerLevel level, Vec3 origin, CustomPacketPayload fx) {
        for (ServerPlayer viewer : PlayerLookup.around(level, origin, BROADCAST_RANGE)) {
            ServerPlayNetworking.send(viewer, fx);
        }
    }
}
