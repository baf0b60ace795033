package dev.aek.shootingstardemo.star;

import dev.aek.shootingstardemo.spell.ActiveSpell;
import dev.aek.shootingstardemo.spell.SpellUtil;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/// One wide beam: carves a crater of RADIUS at the target and strikes
/// everything in its column.
public final class ShootingStar extends ActiveSpell
{
    public static final double RADIUS = 200.0;

    public static final int ARMED = 5;
    public static final int PRESS = 7;
    public static final int MARK = 9;
    /// When a creative or spectator caster is moved out of the strike zone.
    public static final int EVAC = 31;

    public static final int FIRE = 314;
    /// 38 ticks after FIRE the beam lands and the crater starts.
    public static final int IMPACT = 352;
    /// The beam starts shrinking here and is gone at GONE.
    public static final int COLLAPSE = 462;
    public static final int GONE = 486;
    public static final int DURATION = 526;

    public static final double SKY_AIM = 260.0;
    public static final double REACH = 420.0;

    private static final TicketType TICKET = Registry.register(
        BuiltInRegistries.TICKET_TYPE,
        Identifier.fromNamespaceAndPath("shooting_star_demo", "shooting_star"),
        new TicketType(0, 2));
    /**
     * 14 chunks is 224 blocks, which covers RADIUS (200) around the target's chunk.
     */
    private static final int TICKET_RADIUS = (int) Math.ceil(13.5);

    private final ChunkPos ticketAt;
    private BlockPos spared;
    private boolean ticketHeld = true;
    private Carving carving;

    public ShootingStar(ServerPlayer caster, Vec3 target, long seed)
    {
        super(StarSkill.THE_SHOOTING_STAR, caster, caster.position(), target, seed, false);

        ticketAt = ChunkPos.containing(net.minecraft.core.BlockPos.containing(target));
        level.getChunkSource().addTicketWithRadius(TICKET, ticketAt, TICKET_RADIUS);
    }

    public static void init()
    {
    }

    /// The radius of the burning column at [t].
    public static double beamRadius(double t)
    {
        // Zero before IMPACT, so burn does nothing until then.
        if (t < IMPACT) return 0;
        if (t < COLLAPSE) return RADIUS;
        // Shrinks to nothing between COLLAPSE and GONE.
        double k = Mth.clamp((t - COLLAPSE) / (GONE - COLLAPSE), 0, 1);
        // Halfway through the collapse (t = 474) the radius is 200 × 0.5^1.6 ≈ 66.
        return RADIUS * Math.pow(1 - k, 1.6);
    }

    @Override
    protected void onTick(int t)
    {
        // Refresh the caster's ward every half second.
        if (caster != null && t % 10 == 0)
        {
            SpellUtil.ward(caster);
        }

        if (t == EVAC && caster != null)
        {
            // Runs long before IMPACT, so spared is set when the Carving is built. The lift lasts
            // the rest of the spell (495 ticks).
            spared = StarEngine.clear(caster, target, DURATION - EVAC);
        }

        if (t == IMPACT)
        {
            carving = new Carving(level, target, RADIUS, spared);
        }

        // The crater is carved a step every tick once it starts.
        if (carving != null && !carving.done())
        {
            carving.tick();
        }

        // The column burns every other tick; loose entities are removed on the
        // first pass and every tenth tick after.
        if (t >= IMPACT && t < GONE && (t - IMPACT) % 2 == 0)
        {
            // Tied to the even-tick pass, so loose entities go at IMPACT, then every 10 ticks.
            burn(beamRadius(t), t == IMPACT || (t - IMPACT) % 10 == 0);
        }

        // A carving that is still null counts as done here, but it is only null before IMPACT.
        if (ticketHeld && t > IMPACT && (carving == null || carving.done()))
        {
            releaseTicket();
        }
    }

    /// Strikes every living thing in the column of [radius] around the target
    /// over the full world height. When [loose], other non-player entities that
    /// carry no one and are not the caster's vehicle are discarded too.
    private void burn(double radius, boolean loose)
    {
        // Skips the zero radius before impact and the last sliver of the collapse.
        if (radius <= 0.5)
        {
            return;
        }
        AABB column = new AABB(target.x - radius, level.getMinY() - 64,
            target.z - radius, target.x + radius, level.getMaxY() + 64, target.z + radius);
        double r2 = radius * radius;
        List<Entity> inside = level.getEntities((Entity) null, column,
            e -> Mth.square(e.getX() - target.x) + Mth.square(e.getZ() - target.z) <= r2);
        for (Entity entity : inside)
        {
            if (entity instanceof LivingEntity living)
            {
                if (StarEngine.kills(living, caster))
                {
                    StarEngine.strike(level, living, caster);
                }
            }
            else if (loose && !(entity instanceof Player) && entity.getPassengers().isEmpty()
                && (caster == null || entity != caster.getVehicle()))
            {
                entity.discard();
            }
        }
    }

    private void releaseTicket()
    {
        if (ticketHeld)
        {
            ticketHeld = false;
            level.getChunkSource().removeTicketWithRadius(TICKET, ticketAt, TICKET_RADIUS);
        }
    }

    @Override
    protected void onEnd()
    {
        // A carving still open when the spell ends is finished at once.
        while (carving != null && !carving.done())
        {
            carving.tick();
        }
        releaseTicket();
    }
}
