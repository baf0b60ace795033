package dev.aek.shootingstardemo.star;

import dev.aek.shootingstardemo.magic.Casting;
import dev.aek.shootingstardemo.registry.ModSounds;
import dev.aek.shootingstardemo.spell.GreaterTeleportation;
import dev.aek.shootingstardemo.spell.SpellEngine;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/// The parts of a strike that are the same for all three of them.
public final class StarEngine
{
    private StarEngine()
    {
    }

    /// Starts [skill], aimed at the ground from the caster.
    ///
    /// False if that caster already has one on its way.
    public static boolean cast(ServerPlayer player, StarSkill skill)
    {
        // One running strike per skill per caster, keyed by UUID.
        if (SpellEngine.running(skill, player.getUUID()))
        {
            Casting.deny(player, skill.title + " is already on its way");
            return false;
        }
        // The spell's hash draws from this seed, so each cast looks different.
        long seed = player.getRandom().nextLong();
        switch (skill)
        {
            // Same reach and sky aim as ShootingStar.
            case GUNGNIR -> SpellEngine.start(new Gungnir(player,
                SpellEngine.aimGround(player, Gungnir.REACH, Gungnir.SKY_AIM), seed));
            case SEVEN_STARS -> SpellEngine.start(new SevenStars(player,
                SpellEngine.aimGround(player, SevenStars.REACH, SevenStars.SKY_AIM), seed));
            // Every other skill, THE_SHOOTING_STAR included, lands here.
            default -> SpellEngine.start(new ShootingStar(player,
                SpellEngine.aimGround(player, ShootingStar.REACH, ShootingStar.SKY_AIM), seed));
        }
        return true;
    }

    /// How far past the edge of the zone an evacuated caster may be placed.
    private static final double CLEARANCE = 25.0;

    /// True for casters in creative or spectator mode, who are moved out of
    /// the strike zone.
    static boolean evacuates(ServerPlayer caster)
    {
        return caster.isCreative() || caster.isSpectator();
    }

    /// The block under a creative caster, to be spared from carving; null
    /// otherwise.
    static BlockPos footing(ServerPlayer caster)
    {
        // Only creative casters are spared. Spectators get null.
        return caster != null && caster.isCreative()
            ? BlockPos.containing(caster.getX(), caster.getY() - 1, caster.getZ())
            : null;
    }

    /// Whether a strike can kill [living]: never creative or spectator players,
    /// otherwise anything still alive.
    static boolean kills(LivingEntity living, ServerPlayer caster)
    {
        if (living instanceof Player player && (player.isCreative() || player.isSpectator()))
        {
            return false;
        }
        // Dead entities are not struck again.
        return living.isAlive();
    }

    /// Erases [living], crediting the caster unless it is the caster itself.
    static void strike(ServerLevel level, LivingEntity living, ServerPlayer caster)
    {
        // A caster struck by their own spell is credited to no one.
        Erasure.strike(level, living, living == caster ? null : caster);
    }

    /// Moves an evacuating caster who stands inside the strike zone out of it.
    ///
    /// @return the footing to spare when the caster could not be moved,
    /// otherwise null.
    static BlockPos clear(ServerPlayer player, Vec3 target, int ticks)
    {
        // Only casters within this horizontal distance of the target are moved. Their new spot
        // lies between zone and zone + CLEARANCE.
        double zone = 203.0;
        if (!evacuates(player) || Math.hypot(player.getX() - target.x, player.getZ() - target.z) >= zone)
        {
            return null;
        }

        Vec3 from = player.position();
        Vec3 to = GreaterTeleportation.lift(player, target, zone, zone + CLEARANCE, ticks);
        if (to == null)
        {
            // No place to move them to: spare the ground under them instead.
            return BlockPos.containing(player.getX(), player.getY() - 1, player.getZ());
        }
        evac(player, from, to);
        return null;
    }

    private static final int EVAC_COLOR = 0xFF3348;

    private static void evac(ServerPlayer player, Vec3 from, Vec3 to)
    {
        ServerLevel level = player.level();
        var red = new DustParticleOptions(EVAC_COLOR, 0.8F);
        var white = new DustParticleOptions(0xFFD6DC, 0.6F);
        // Particles mark only the departure point. The sound plays at both ends.
        level.sendParticles(red, true, false, from.x, from.y + 1.0, from.z, 60, 0.3, 0.8, 0.3, 0.02);
        level.sendParticles(white, true, false, from.x, from.y + 1.0, from.z, 20, 0.2, 0.8, 0.2, 0.01);
        for (Vec3 at : new Vec3[] { from, to })
        {
            level.playSound(null, at.x, at.y, at.z, ModSounds.STAR_EVAC, SoundSource.PLAYERS, 1.2F, 1.0F);
        }
        // A title tells the caster why they were moved.
        player.connection.send(new ClientboundSetTitlesAnimationPacket(2, 30, 12));
        player.connection.send(new ClientboundSetSubtitleTextPacket(
            Component.literal("EVAC // CLEAR OF THE STRIKE ZONE").withColor(EVAC_COLOR)));
        // An empty title is sent last because the subtitle shows only when a title is sent.
        player.connection.send(new ClientboundSetTitleTextPacket(Component.empty()));
    }
}
