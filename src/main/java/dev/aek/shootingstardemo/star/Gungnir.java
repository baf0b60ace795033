package dev.aek.shootingstardemo.star;

import dev.aek.shootingstardemo.registry.ModBlocks;
import dev.aek.shootingstardemo.registry.ModDamageTypes;
import dev.aek.shootingstardemo.spell.ActiveSpell;
import dev.aek.shootingstardemo.spell.SpellUtil;

import java.util.HashMap;
import java.util.Map;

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
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * GUNGNIR. At impact a spire of hull and seam blocks is raised over the target, the terrain inside the radius
 * is carved down into a sunken, cracked bowl with a deep crater at its centre and a rampart at its rim, and a
 * front races outward: it strikes the living inside it, burns loose entities, and past the rim it flings and
 * hurts whatever it meets.
 */
public final class Gungnir extends ActiveSpell {
    /** Block radius of the carved area at full scale. */
    public static final double RADIUS = 400;
    public static final double CRATER_R = 88;
    public static final double CRATER_DEPTH = 108;
    /** The whole terrain SINKS by this much inside the radius. */
    public static final double DRIVEN = 20;
    /** How many cracks radiate from it. */
    public static final int FISSURES = 14;
    public static final double FISSURE_DEPTH = 7;
    public static final double BLAST_REACH = 2.5;
    public static final double RAMP = 36;

    public static final double SPIRE_R = 6.5;
    public static final double FIN_SPAN = 20;
    public static final int FIN_HEIGHT = 60;

    private static final int CHUNKS_PER_TICK = 36;

    public static final int ARMED = 5;
    public static final int PRESS = 7;
    public static final int MARK = 9;
    public static final int EVAC = 31;
    public static final int ENTRY = 290;
    public static final int IMPACT = 322;
    public static final int SWEEP = 36;
    public static final int DURATION = 480;

    public static final double SKY_AIM = 260;
    public static final double REACH = 420;

    private static final TicketType TICKET = Registry.register(BuiltInRegistries.TICKET_TYPE,
            Identifier.fromNamespaceAndPath("shooting_star_demo", "gungnir"),
            new TicketType(0, 2));
    private static final int TICKET_RADIUS = (int) Math.ceil((RADIUS + RAMP + 16) / 16);

    private final ChunkPos ticketAt;
    private final int ground;
    private final double[] rimPhase = new double[3];
    private boolean ticketHeld = true;
    private Carving carving;

    private final double scale, spireScale;
    private double radius, craterR, craterDepth, driven, fissureDepth, ramp, spireR, finSpan;
    private int finHeight, ticketRadius;

    public Gungnir(ServerPlayer caster, Vec3 target, long seed) {
        super(StarSkill.GUNGNIR, caster, caster.position(), target, seed, false);
        scale = 1.0;
        spireScale = 1.0;
        ticketAt = ChunkPos.containing(BlockPos.containing(target));
        // ground is the block row under the target.
        ground = Mth.floor(target.y) - 1;
        sizes();
        for (int i = 0; i < rimPhase.length; i++) {
            // Shifting by 0, 11 and 22 bits gives each harmonic its own phase in [0, 6.282]
            // radians, roughly one full turn.
            rimPhase[i] = Math.floorMod(seed >> (i * 11), 6283L) / 1000.0;
        }
        // Keep the chunks around the target loaded, not just the caster's.
        level.getChunkSource().addTicketWithRadius(TICKET, ticketAt, ticketRadius);
    }

    private void sizes() {
        radius = RADIUS * scale;
        craterR = CRATER_R * scale;
        craterDepth = CRATER_DEPTH * scale;
        driven = DRIVEN * scale;
        // Crack depth never drops below half its full-scale value.
        fissureDepth = FISSURE_DEPTH * Math.max(scale, 0.5);
        ramp = RAMP * scale;
        spireR = SPIRE_R * spireScale;
        finSpan = FIN_SPAN * spireScale;
        finHeight = (int) Math.round(FIN_HEIGHT * spireScale);
        //chunks the devastation + ramp touches, plus slack for the rim noise's outward bulges
        ticketRadius = (int) Math.ceil((radius + ramp + 16) / 16);
    }

    public double radius() {
        return radius;
    }

    public static void init() {}

    /** How far the front has raced at a given tick — fast at first, slowing as it crosses the radius. */
    public static double front(double t) {
        return front(t, RADIUS);
    }

    public static double front(double t, double radius) {
        if (t <= IMPACT) return 0;
        // Equals the radius exactly at IMPACT + SWEEP and keeps growing past it, which blast()
        // relies on. A quarter of the sweep in gives (0.25)^0.6 ≈ 0.435, about 174 blocks at
        // radius 400.
        return radius * Math.pow((t - IMPACT) / SWEEP, 0.6);
    }

    /** When the front reached a given distance. */
    public static double reachedAt(double distance) {
        return reachedAt(distance, RADIUS);
    }

    public static double reachedAt(double distance, double radius) {
        // Inverse of front(): at half the radius, (0.5)^(1/0.6) ≈ 0.315 of SWEEP, about 11.3 ticks
        // after IMPACT. Negative distances clamp to zero, so the result is never before IMPACT.
        return IMPACT + SWEEP * Math.pow(Math.max(distance, 0) / radius, 1 / 0.6);
    }

    // ──────────────────────────────────────────────────────────── terrain

    private double rim(double angle) {
        // The outward bulge is at most 6 + 4 + 2.4 = 12.4 blocks times scale, which the 16-block
        // slack in ticketRadius covers.
        return radius + scale * (6 * Math.sin(3 * angle + rimPhase[0]) + 4 * Math.sin(7 * angle + rimPhase[1])
                + 2.4 * Math.sin(13 * angle + rimPhase[2]));
    }

    private boolean spire(int x, int z) {
        // Uses the floored target centre, matching the column grid spireBlocks() builds on.
        double dx = x + 0.5 - (Mth.floor(target.x) + 0.5), dz = z + 0.5 - (Mth.floor(target.z) + 0.5);
        return octagon(dx, dz) <= spireR;
    }

    private static double octagon(double dx, double dz) {
        double ax = Math.abs(dx), az = Math.abs(dz);
        // This is a regular-octagon distance: 0.7071 ≈ 1/√2 cuts the corners, so (5, 5) measures
        // 7.07 rather than 5.
        return Math.max(Math.max(ax, az), (ax + az) * 0.7071);
    }

    private int floor(int x, int z) {
        // MIN_VALUE is the "not this shape's column" marker, returned here and beyond the rim.
        if (spire(x, z)) return Integer.MIN_VALUE; // the spire owns these columns
        // Circles, not squares: fissure() radiates in angle and a square edge only hands it a chord.
        double dx = x + 0.5 - target.x, dz = z + 0.5 - target.z;
        double d = Math.sqrt(dx * dx + dz * dz);
        double edge = rim(Math.atan2(dz, dx));
        if (d > edge) return Integer.MIN_VALUE;

        double y = ground;
        // The ground DRIVES downward: one smooth sag that deepens toward the crater.
        double inner = Math.max(edge - ramp, craterR + 1);
        double k = Math.min(d / inner, 1.0);
        y -= driven * (1 - Math.pow(k, 1.6));

        // ...and it CRACKS: fissures radiate outward from ground zero.
        y -= fissure(dx, dz, d) * fissureDepth;

        // The crater itself.
        if (d < craterR) {
            double s = d / craterR;
            // The centre sinks the full 108 blocks, the crater edge sinks none, and s = 0.5 sinks
            // about 74.
            y -= craterDepth * (1 - s * s) * (1 - s * s * 0.35);
        }
        // The rampart rises from the new, lower ground.
        double rise = d - (edge - ramp);
        // The rampart rises quadratically, reaching 1.1 × ramp (about 40 blocks) above the sagged
        // ground at the rim.
        if (rise > 0) y += (rise * rise / ramp) * 1.1;
        // The crater opens onto the world's own floor, never through it.
        return Math.max(Mth.floor(y), level.getMinY() + 2);
    }

    /** Fissures: sharp lines radiating from ground zero, thinning toward the rim. */
    private double fissure(double dx, double dz, double d) {
        // Cracks only run from 0.8 of the crater radius (70 blocks) out to 0.92 of the radius
        // (368), never inside the bowl or on the rampart.
        if (d < craterR * 0.8 || d > radius * 0.92) return 0;
        double a = Math.atan2(dz, dx);
        double best = 0;
        for (int i = 0; i < FISSURES; i++) {
            double ai = (i / (double) FISSURES) * Math.PI * 2 + rimPhase[i % rimPhase.length] * 0.3;
            // The crack WANDERS: its angle drifts along its length, so they read as splits, not rulings.
            double wander = 0.05 * Math.sin(d / scale * 0.03 + i * 1.7) + 0.04 * Math.sin(d / scale * 0.011 + i);
            // IEEEremainder folds the angle difference into [-π, π], so cracks near ±π aren't
            // split. Multiplying by d turns the angle into an arc length in blocks.
            double off = Math.abs(Math.IEEEremainder(a - ai - wander, Math.PI * 2)) * d; // arc width, not angle
            // Width is about 2.6 blocks at d = 100 and about 1.1 at the 368-block cutoff, at full
            // scale.
            double w = 3.2 * Math.max(scale, 0.5) * (1 - d / radius * 0.7); // thin at the rim: a hairline, not a seam
            // Where cracks overlap the strongest wins, so the result stays in [0, 1].
            if (off < w) best = Math.max(best, 1 - off / w);
        }
        return best;
    }

    /** Scorch in a continuous ring by radius — the bands follow the scale so a small blast still reads whole. */
    private BlockState scorched(int x, int y, int z, BlockState was) {
        // Fluids and spire blocks are left as null, as is the unscorched share of the outer bands.
        if (!was.getFluidState().isEmpty() || was.is(ModBlocks.GUNGNIR_HULL)) return null;
        if (was.is(ModBlocks.GUNGNIR_SEAM)) return null; // never scorch the spire
        double d = Math.hypot(x + 0.5 - target.x, z + 0.5 - target.z);
        // Cracks are MAGMA and blackstone — a lit seam in the terrain.
        double f = fissure(x + 0.5 - target.x, z + 0.5 - target.z, d);
        if (f > 0.35) {
            return f > 0.7 ? Blocks.MAGMA_BLOCK.defaultBlockState()
                    : hash(x * 3, z * 5) < 0.5 ? Blocks.BLACKSTONE.defaultBlockState() : Blocks.MAGMA_BLOCK.defaultBlockState();
        }
        // The bands BREATHE: jitter the radius per column so neighbouring bands blend into each other.
        double roll = hash(x, z);
        // Shifts each column's band radius by up to ±12 blocks times scale.
        double jitter = (hash(z * 7 + 3, x * 13 - 5) - 0.5) * 24 * scale;
        // Distance is normalised so the rim reads 200 at any scale. At full scale the crater band
        // ends at r = 44 and the gravel band at r = 100, half the radius.
        double r = (d + jitter) * (200.0 / radius);
        if (r < 10) return roll < 0.5 ? Blocks.MAGMA_BLOCK.defaultBlockState()
                : roll < 0.8 ? Blocks.OBSIDIAN.defaultBlockState() : Blocks.BLACKSTONE.defaultBlockState();
        if (r < craterR * 200.0 / radius) return roll < 0.34 ? Blocks.BLACKSTONE.defaultBlockState()
                : roll < 0.58 ? Blocks.BASALT.defaultBlockState()
                : roll < 0.7 ? Blocks.MAGMA_BLOCK.defaultBlockState()
                : roll < 0.8 ? Blocks.OBSIDIAN.defaultBlockState() : Blocks.COBBLED_DEEPSLATE.defaultBlockState();
        if (r < 100) return roll < 0.3 ? Blocks.COARSE_DIRT.defaultBlockState()
                : roll < 0.45 ? Blocks.BLACKSTONE.defaultBlockState()
                : roll < 0.65 ? Blocks.GRAVEL.defaultBlockState()
                : roll < 0.73 ? Blocks.BASALT.defaultBlockState()
                : roll < 0.86 ? Blocks.TUFF.defaultBlockState()
                : roll < 0.88 ? Blocks.MAGMA_BLOCK.defaultBlockState()
                : Blocks.COBBLED_DEEPSLATE.defaultBlockState();
        if (r < 170) return roll < 0.35 ? Blocks.COARSE_DIRT.defaultBlockState()
                : roll < 0.5 ? Blocks.GRAVEL.defaultBlockState()
                : roll < 0.7 ? Blocks.DIRT.defaultBlockState() : null;
        return roll < 0.4 ? Blocks.COARSE_DIRT.defaultBlockState() : null;
    }

    private double hash(int x, int z) {
        long h = seed ^ (x * -7046029254386353131L) ^ (z * -4417276706812531889L);
        h = (h ^ (h >>> 31)) * -4658895280553007687L;
        h ^= h >>> 29;
        // Keeps the top 53 bits and divides by 2^53, giving a value in [0, 1).
        return (h >>> 11) / 9007199254740992.0;
    }

    // ──────────────────────────────────────────────────────────── the spire

    /** The spire: an octagonal shaft from the world's floor to its ceiling, with two crossed fins near the top. */
    private Map<BlockPos, BlockState> spireBlocks() {
        BlockState hull = ModBlocks.GUNGNIR_HULL.defaultBlockState();
        BlockState seam = ModBlocks.GUNGNIR_SEAM.defaultBlockState();
        Map<BlockPos, BlockState> out = new HashMap<>();
        int cx = Mth.floor(target.x), cz = Mth.floor(target.z);
        int bottom = level.getMinY(), top = level.getMaxY();
        // The extra block lets the loops cover the full fin span.
        int reach = Mth.ceil(finSpan) + 1;
        for (int y = bottom; y <= top; y++) {
            int fromTop = top - y; // works however tall the world is
            // Seam bands every 24 blocks, anchored to the ground rather than the top of the world.
            boolean band = Math.floorMod(y - ground, 24) == 0 || (Math.floorMod(y - ground, 24) == 1 && y > ground);
            for (int dx = -reach; dx <= reach; dx++) for (int dz = -reach; dz <= reach; dz++) {
                double o = octagon(dx, dz);
                BlockPos at = new BlockPos(cx + dx, y, cz + dz);
                if (o <= spireR) {
                    boolean shell = o > spireR - 1.0;
                    // Seam ribs run along the shell's diagonals.
                    boolean stripe = shell && Math.abs(Math.abs(dx) - Math.abs(dz)) <= 0
                            && dx != 0;
                    boolean cap = fromTop == 0 && o <= spireR * 0.5;
                    out.put(at, (shell && (stripe || band)) || cap ? seam : hull);
                } else if (fromTop < finHeight && (dx == 0 || dz == 0)) {
                    //the fins: two crossed plates flaring out from the shaft as they descend from the top;
                    //their outer edge and top row carry seam
                    double k = 1 - fromTop / (double) finHeight;
                    // The fins are widest (finSpan, 20) on the top row and narrow to the shaft's
                    // 6.5 at finHeight below it, with about 14.8 halfway.
                    double span = spireR + (finSpan - spireR) * Math.pow(k, 0.7);
                    double r = Math.abs(dx) + Math.abs(dz); // |dx| on the x fin, |dz| on the z fin
                    if (r <= span) {
                        out.put(at, r > span - 1.0 || fromTop == 0 ? seam : hull);
                    }
                }
            }
        }
        return out;
    }

    // ──────────────────────────────────────────────────────────── driver

    @Override
    protected void onTick(int t) {
        if (t == IMPACT) {
            carving = Carving.flatten(level, target, radius + 12, this::floor, this::scorched, null)
                    .perTick(CHUNKS_PER_TICK).named("Gungnir");
            // Carve the spire's footprint first, then paint the spire.
            carving.tick(finSpan + 2);
            Carving.paint(level, spireBlocks());
        }

        double front = front(t, radius);
        if (carving != null && !carving.done()) {
            // The carving trails the front a little.
            carving.tick(Math.max(0, Math.min(front - 10 * scale, radius + 12)));
        }
        // Burn what the front has passed every other tick; loose entities are cleared every tenth tick.
        if (t >= IMPACT && t <= IMPACT + SWEEP + 12 && (t - IMPACT) % 2 == 0) {
            burn(Math.min(front, radius + 4 * scale), t == IMPACT || (t - IMPACT) % 10 == 0);
        }

        // Each tick blasts only the ring between last tick's front and this one, so an entity is
        // flung once. It starts once the front leaves the radius and stops at BLAST_REACH radii.
        if (t > IMPACT && front > radius && front(t - 1, radius) < radius * BLAST_REACH) {
            blast(Math.max(front(t - 1, radius), radius), Math.min(front, radius * BLAST_REACH));
        }
        // The ticket is released once the sweep is over and the carving has finished.
        if (ticketHeld && t > IMPACT + SWEEP && carving != null && carving.done()) {
            releaseTicket();
        }
    }

    /** Burn as the front passes — living entities are struck, other loose entities discarded. */
    private void burn(double front, boolean loose) {
        if (front <= 0.5) return;
        net.minecraft.world.phys.AABB zone = new net.minecraft.world.phys.AABB(
                target.x - front, level.getMinY() - 64, target.z - front,
                target.x + front, level.getMaxY() + 64, target.z + front);
        for (Entity e : level.getEntities((Entity) null, zone,
                e -> {
                    double d = Math.hypot(e.getX() - target.x, e.getZ() - target.z);
                    return d <= front + e.getBbWidth() * 0.5
                            // Only what is still above the crater floor.
                            && e.getY() > ground - craterDepth - 8;
                })) {
            if (e instanceof LivingEntity living) {
                if (StarEngine.kills(living, caster)) {
                    StarEngine.strike(level, living, caster);
                }
            } else if (loose && !(e instanceof Player) && e.getPassengers().isEmpty()
                    && (caster == null || e != caster.getVehicle())) {
                e.discard(); // spare anything carrying a rider and the caster's own vehicle
            }
        }
    }

    private void blast(double from, double to) {
        net.minecraft.world.phys.AABB zone = new net.minecraft.world.phys.AABB(
                target.x - to, level.getMinY(), target.z - to, target.x + to, level.getMaxY(), target.z + to);
        for (Entity e : level.getEntities((Entity) null, zone,
                e -> {
                    double d = Math.hypot(e.getX() - target.x, e.getZ() - target.z);
                    return d > from && d <= to;
                })) {
            if (e instanceof Player p && (p.isCreative() || p.isSpectator())) continue;
            double d = Math.hypot(e.getX() - target.x, e.getZ() - target.z);
            // k runs from 1 at the radius to 0 at 2.5 radii. At 700 blocks from a 400 radius, k =
            // 0.5, giving an outward push of 2.6, a lift of 1.2 and 10.5 damage.
            double k = 1 - (d - radius) / (radius * 1.5);
            // Fling outward from ground zero and upward, harder the closer to the rim.
            Vec3 out = new Vec3(e.getX() - target.x, 0, e.getZ() - target.z).normalize();
            e.setDeltaMovement(e.getDeltaMovement().add(out.scale(1.2 + 2.8 * k)).add(0, 0.6 + 1.2 * k, 0));
            e.syncVelocity = true;
            if (e instanceof LivingEntity living && (living == caster || SpellUtil.affects(living, caster))) {
                SpellUtil.hurt(level, living, living == caster ? null : caster, ModDamageTypes.SHOOTING_STAR,
                        (float) (4 + 26 * k * k));
            }
        }
    }

    private void releaseTicket() {
        // The guard makes release idempotent, since onEnd() calls it too.
        if (ticketHeld) {
            ticketHeld = false;
            level.getChunkSource().removeTicketWithRadius(TICKET, ticketAt, ticketRadius);
        }
    }

    @Override
    protected void onEnd() {
        if (carving != null) carving.finish();
        releaseTicket();
    }
}
