/*
 * Carves a seven-crater strike and the trenches that join the craters. The constructor turns the
 * Dipper layout by the caster-to-target angle to get world positions. It also holds chunk tickets
 * around each node and at sampled points along each link. At landTick(i), onTick calls land(i),
 * which reads the ground height, starts a lazy Carving from craterFloor and craterSurface, paints
 * the crystal core and strikes entities. At linkTick(k) a trench Carving starts from linkFloor and
 * linkSurface and grows outward, and burnLink strikes along it. linkFloor reads ground[] at both
 * ends, so a link must start only after both of its craters have landed. Tickets are dropped once
 * FINALE has passed and every carving is done, or in onEnd.
 */
package dev.aek.shootingstardemo.star;

import dev.aek.shootingstardemo.registry.ModBlocks;
import dev.aek.shootingstardemo.spell.ActiveSpell;
import dev.aek.shootingstardemo.spell.SpellUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/// Seven craters laid out in a dipper shape around the target. They land one
/// after another, then a trench is carved along every link between them.
/// Both the craters and the trenches strike what they reach.
public final class SevenStars extends ActiveSpell
{
    public static final int ARMED = 5;
    public static final int PRESS = 7;
    public static final int MARK = 9;
    public static final int LOCKS  = 24;
    public static final int LOCK_STEP = 4;
    /// The first crater lands here, each next one LAND_STEP ticks later.
    public static final int LAND = 290;
    /**
     * For example, crater 3 lands at 290 + 3 * 16 = 338.
     */
    public static final int LAND_STEP = 16;
    /// The first trench starts here, each next one LINK_STEP ticks later, each
    /// growing to full length over LINK_RUN ticks.
    public static final int LINK = 398;
    /**
     * For example, link 2 starts at 398 + 2 * 5 = 408.
     */
    public static final int LINK_STEP = 5;
    public static final int LINK_RUN = 8;
    /**
     * Tickets are never released at or before this tick, even if every carving is already done.
     */
    public static final int FINALE = 440;
    public static final int DURATION = 560;

    /**
     * This is a half-width: linkFloor cuts columns within TRENCH_W of the segment, so a trench is
     * about 44 blocks across.
     */
    public static final double TRENCH_W = 22.0;
    /**
     * This is the depth at the centre line, measured below the ground height interpolated between
     * the two ends.
     */
    public static final double TRENCH_DEPTH = 48.0;

    /**
     * StarEngine.cast passes this and REACH to SpellEngine.aimGround when it picks the target.
     */
    public static final double SKY_AIM = 400.0;
    public static final double REACH = 320.0;

    /**
     * This is passed to perTick on every crater and link carving.
     */
    private static final int CHUNKS_PER_TICK = 24;
    /**
     * This padding is added to carving radii, crater ticket radii and the burnLink box.
     */
    private static final double MARGIN = 8.0;

    private static final TicketType TICKET = Registry.register(
        BuiltInRegistries.TICKET_TYPE,
        Identifier.fromNamespaceAndPath("shooting_star_demo", "seven_stars"),
        new TicketType(0, 2));

    /**
     * The spacing, in chunks, between ticket samples along a link.
     */
    private static final int LINE_TICKET_STEP = 4;
    private static final int LINE_TICKET_RADIUS = 2;

    /**
     * Each entry is {chunkX, chunkZ, radius}. releaseTicket removes exactly the entries the
     * constructor added.
     */
    private final List<int[]> tickets = new ArrayList<>();
    private final double turn;
    /**
     * Each node is a world {x, z} pair.
     */
    private final double[][] nodes = new double[Dipper.COUNT][];
    /**
     * The y of the top motion-blocking block at each node column. It is set in land(i) and stays 0
     * until then.
     */
    private final int[] ground = new int[Dipper.COUNT];
    private final Carving[] craters = new Carving[Dipper.COUNT];
    private final Carving[] links = new Carving[Dipper.LINKS.length];
    /**
     * Columns near this position are never carved. It stays null unless onTick gets a footing at
     * LAND - 1.
     */
    private BlockPos spared;

    private boolean ticketHeld = true;

    public SevenStars(ServerPlayer caster, Vec3 target, long seed)
    {
        super(StarSkill.SEVEN_STARS, caster, caster.position(), target, seed, false);

        turn = Dipper.turn(caster.getX(), caster.getZ(), target.x, target.z);
        for (int i = 0; i < Dipper.COUNT; i++)
        {
            double[] n = Dipper.node(i, turn);
            nodes[i] = new double[] { target.x + n[0], target.z + n[1] };
        }

        // Keep the chunks under each crater loaded.
        for (int i = 0; i < Dipper.COUNT; i++)
        {
            // The ticket radius covers the crater's wobbled edge plus MARGIN. For a radius of 100:
            // (110 + 8) / 16 = 7.375, which rounds up to 8 chunks.
            tickets.add(new int[] { Mth.floor(nodes[i][0]) >> 4,
                Mth.floor(nodes[i][1]) >> 4,
                (int) Math.ceil((Dipper.craterRadius(i) * 1.1 + MARGIN) / 16.0) });
        }

        // Keep the chunks along each line loaded, sampled every
        // LINE_TICKET_STEP chunks rather than one box around the whole line.
        for (int[] link : Dipper.LINKS)
        {
            double[] a = nodes[link[0]];
            double[] b = nodes[link[1]];
            // Example: a 300-block link gives 300 / 64 = 4.69, rounded up to 5 steps, so 6 samples
            // including both ends. The max keeps at least the two ends.
            int steps = Math.max(1, (int) Math.ceil(Math.hypot(b[0] - a[0], b[1] - a[1]) / (LINE_TICKET_STEP * 16.0)));
            for (int j = 0; j <= steps; j++)
            {
                double k = (double) j / steps;
                tickets.add(new int[] { Mth.floor(Mth.lerp(k, a[0], b[0])) >> 4,
                    Mth.floor(Mth.lerp(k, a[1], b[1])) >> 4, LINE_TICKET_RADIUS });
            }
        }
        for (int[] t : tickets)
        {
            // The tickets are added at construction, so the chunks are loading well before the
            // first crater lands.
            level.getChunkSource().addTicketWithRadius(TICKET, new ChunkPos(t[0], t[1]), t[2]);
        }
    }

    /**
     * The body is empty, but calling it loads the class, which runs the TICKET registration in the
     * static initializer.
     */
    public static void init()
    {
    }

    /// When peak [i] lands.
    public static int landTick(int i)
    {
        return LAND + i * LAND_STEP;
    }

    /// When line [k] is written.
    public static int linkTick(int k)
    {
        return LINK + k * LINK_STEP;
    }

    /// Within two blocks of the spared footing.
    private boolean isSpared(int x, int z)
    {
        // The spared area is a 5 by 5 column square around the footing. A null footing spares
        // nothing.
        return spared != null
            && Math.abs(x - spared.getX()) <= LINE_TICKET_RADIUS
            && Math.abs(z - spared.getZ()) <= LINE_TICKET_RADIUS;
    }

    private double hash(int x, int z)
    {
        // Mixes the spell seed with the column to get a repeatable value. The top 53 bits divided
        // by 2^53 fall in [0, 1).
        long h = seed ^ ((long) x * 0x9E3779B97F4A7C15L) ^ ((long) z * 0xC2B2AE3D27D4EB4FL);
        h = (h ^ h >>> 31) * 0xBF58476D1CE4E5B9L;
        h ^= h >>> 29;
        return (h >>> 11) / (double) (1L << 53);
    }

    /// The crater floor at a column, or none if the column lies beyond here.
    private int craterFloor(int i, int x, int z)
    {
        if (isSpared(x, z))
        {
            return Integer.MIN_VALUE;
        }
        double r = Dipper.craterRadius(i);
        double d = Math.hypot(x + 0.5 - nodes[i][0], z + 0.5 - nodes[i][1]);
        // The rim wobbles by up to 7% in five lobes, and the phase shifts with i so the craters
        // differ.
        double edge = r * (1.0 + 0.07 * Math.sin(Math.atan2(z - nodes[i][1], x - nodes[i][0]) * 5.0 + i));
        if (d > edge)
        {
            return Integer.MIN_VALUE;
        }

        double k = d / edge;
        // Depth fraction by normalized distance k: 1 at the centre; 0.75 * 0.925 = 0.69 at k =
        // 0.5; 0 at the rim. The result is clamped to the world's minimum y.
        double y = ground[i] - Dipper.craterDepth(i) * (1.0 - k * k) * (1.0 - 0.3 * k * k);
        return Math.max(Mth.floor(y), level.getMinY());
    }

    /// The surface block of a crater column, picked by distance from the
    /// centre; null leaves the block as it is.
    private BlockState craterSurface(int i, int x, int y, int z, BlockState was)
    {
        // Fluids, core crystal and trench markers are left as they are.
        if (!was.getFluidState().isEmpty() || was.is(ModBlocks.STAR_CORE) || was.is(ModBlocks.STAR_TRACE))
        {
            return null;
        }

        // Normalized distance plus up to ±0.09 of jitter blurs the band edges. Bands: below 0.25
        // is the inner band, below 0.7 the middle, and the outer band leaves 20% of blocks
        // unchanged.
        double k = Math.hypot(x + 0.5 - nodes[i][0], z + 0.5 - nodes[i][1]) / Dipper.craterRadius(i)
            + (hash(x, z) - 0.5) * 0.18;
        // The inputs differ from the jitter hash, so the block pick does not follow the band
        // jitter.
        double roll = hash(z * 3 + 7, x * 5 - 1);
        if (k < 0.25)
        {
            return roll < 0.5 ? Blocks.CRYING_OBSIDIAN.defaultBlockState()
                : roll < 0.8 ? Blocks.OBSIDIAN.defaultBlockState()
                : Blocks.AMETHYST_BLOCK.defaultBlockState();
        }
        else if (k < 0.7)
        {
            return roll < 0.35 ? Blocks.AMETHYST_BLOCK.defaultBlockState()
                : roll < 0.55 ? Blocks.CALCITE.defaultBlockState()
                : roll < 0.8 ? Blocks.BLACKSTONE.defaultBlockState()
                : Blocks.SMOOTH_BASALT.defaultBlockState();
        }
        else
        {
            return roll < 0.3 ? Blocks.CALCITE.defaultBlockState()
                : roll < 0.55 ? Blocks.TUFF.defaultBlockState()
                : roll < 0.8 ? Blocks.COBBLED_DEEPSLATE.defaultBlockState()
                : null;
        }
    }

    /// Distance to a line, and how far along it the column sits.
    private double[] againstLink(int k, double x, double z)
    {
        double[] a = nodes[Dipper.LINKS[k][0]];
        double[] b = nodes[Dipper.LINKS[k][1]];
        double ex = b[0] - a[0];
        double ez = b[1] - a[1];
        // u is the projection onto the segment, clamped to [0, 1]. Past either end, the distance
        // is measured to that endpoint, which rounds off the trench ends.
        double u = Mth.clamp(((x - a[0]) * ex + (z - a[1]) * ez) / (ex * ex + ez * ez), 0.0, 1.0);
        return new double[] { Math.hypot(x - a[0] - ex * u, z - a[1] - ez * u), u };
    }

    private int linkFloor(int k, int x, int z)
    {
        if (isSpared(x, z))
        {
            return Integer.MIN_VALUE;
        }
        double[] at = againstLink(k, x + 0.5, z + 0.5);
        if (at[0] > TRENCH_W)
        {
            return Integer.MIN_VALUE;
        }
        // Ground is interpolated along the link. For ends at 70 and 90 with u = 0.25, g = 75.
        double g = Mth.lerp(at[1], ground[Dipper.LINKS[k][0]], ground[Dipper.LINKS[k][1]]);
        double s = at[0] / TRENCH_W;
        // The s^4 profile keeps the bottom almost flat. At s = 0.5 the depth is 48 * (1 - 0.0625)
        // = 45 blocks, falling to 0 at the edge.
        return Math.max(Mth.floor(g - TRENCH_DEPTH * (1.0 - s * s * s * s)), level.getMinY());
    }

    private BlockState linkSurface(int k, int x, int y, int z, BlockState was)
    {
        if (!was.getFluidState().isEmpty() || was.is(ModBlocks.STAR_CORE))
        {
            return null;
        }
        double off = againstLink(k, x + 0.5, z + 0.5)[0];
        // Within 4 blocks of the centre line the column gets STAR_TRACE, which craterSurface also
        // leaves alone.
        if (off < 4)
        {
            return ModBlocks.STAR_TRACE.defaultBlockState();
        }
        double roll = hash(x * 11 + k, z * 7 - k);
        return roll < 0.3 ? Blocks.BLACKSTONE.defaultBlockState()
            : roll < 0.5 ? Blocks.AMETHYST_BLOCK.defaultBlockState()
            : roll < 0.75 ? Blocks.SMOOTH_BASALT.defaultBlockState()
            : Blocks.CALCITE.defaultBlockState();
    }

    /// The crystal in the hole: one upright spike and five to seven leaning
    /// ones, growing out of the crater floor.
    private Map<BlockPos, BlockState> core(int i)
    {
        Map<BlockPos, BlockState> out = new HashMap<>();
        BlockState crystal = ModBlocks.STAR_CORE.defaultBlockState();
        int cx = Mth.floor(nodes[i][0]);
        int cz = Mth.floor(nodes[i][1]);
        // Spikes grow from the deepest point of the crater floor, clamped to the world's minimum
        // y.
        int base = Mth.floor(ground[i] - Dipper.craterDepth(i));
        base = Math.max(base, level.getMinY());
        double size = Dipper.craterRadius(i) / 144.0;

        // Because hash stays below 1, this gives 5, 6 or 7 leaning spikes.
        int spikes = 5 + (int) (hash(i, 17) * 3);
        for (int s = -1; s < spikes; s++)
        {
            // -1 is the one growing dead upward.
            double yaw = s < 0 ? 0 : (s + hash(i * 13 + s, 5) * 0.6) / spikes * Math.PI * 2;
            double lean = s < 0 ? 0 : 0.35 + hash(s, i * 7) * 0.5;
            // Lengths scale with crater size. An upright spike with size 1 is 16 * 1.2 * 4 = 76.8
            // blocks.
            double length = (s < 0 ? 16.0 : 7.0 + hash(i + s * 3, 9) * 7.0) * (0.6 + 0.6 * size) * 4;
            double thick = (s < 0 ? 2.2 : 1.2) * 4;

            for (double l = 0; l < length; l++)
            {
                // Each spike is built as stacked spheres that taper to 15% of the base width at
                // the tip.
                double w = thick * (1.0 - l / length * 0.85);
                double px = cx + 0.5 + Math.cos(yaw) * Math.sin(lean) * l;
                double py = base + Math.cos(lean) * l;
                double pz = cz + 0.5 + Math.sin(yaw) * Math.sin(lean) * l;
                int r = (int) Math.ceil(w);
                for (int dx = -r; dx <= r; dx++)
                {
                    for (int dy = -r; dy <= r; dy++)
                    {
                        for (int dz = -r; dz <= r; dz++)
                        {
                            if (dx * dx + dy * dy + dz * dz <= w * w)
                            {
                                // Keys are positions, so overlapping spheres write each block only
                                // once.
                                out.put(net.minecraft.core.BlockPos.containing(px + dx, py + dy, pz + dz), crystal);
                            }
                        }
                    }
                }
            }
        }
        return out;
    }

    @Override
    protected void onTick(int t)
    {
        // Refresh the caster's ward every half second.
        if (caster != null && t % 10 == 0)
        {
            SpellUtil.ward(caster);
        }

        // The footing to spare is taken just before the first crater lands.
        if (t == LAND - 1)
        {
            // This is read one tick before any crater lands, because every Carving receives spared
            // when it is created.
            spared = StarEngine.footing(caster);
        }

        for (int i = 0; i < Dipper.COUNT; i++)
        {
            if (t == landTick(i))
            {
                land(i);
            }
            // Each crater carves on its own clock.
            if (craters[i] != null && !craters[i].done())
            {
                craters[i].tick();
            }
        }

        for (int k = 0; k < links.length; k++)
        {
            if (t == linkTick(k))
            {
                int a = Dipper.LINKS[k][0];
                int b = Dipper.LINKS[k][1];
                double mx = (nodes[a][0] + nodes[b][0]) * 0.5;
                double mz = (nodes[a][1] + nodes[b][1]) * 0.5;
                double half = Math.hypot(nodes[b][0] - nodes[a][0], nodes[b][1] - nodes[a][1]) * 0.5;
                // A final copy of k, so the lambdas can capture it.
                int kk = k;
                // The carving is centred on the link midpoint. Its radius reaches both rounded
                // ends plus the trench width.
                links[k] = Carving.flatten(level, new Vec3(mx, target.y, mz),
                        half + TRENCH_W + MARGIN,
                        (x, z) -> linkFloor(kk, x, z),
                    (x, y, z, was) -> linkSurface(kk, x, y, z, was),
                    spared)
                    .perTick(CHUNKS_PER_TICK).lazy().named("Seven Stars line");
            }
            // The line grows outward from its midpoint over LINK_RUN ticks,
            // then is carved without a limit.
            if (links[k] != null && !links[k].done())
            {
                int since = t - linkTick(k);
                int a = Dipper.LINKS[k][0];
                int b = Dipper.LINKS[k][1];
                double half = Math.hypot(nodes[b][0] - nodes[a][0], nodes[b][1] - nodes[a][1]) * 0.5;
                // Limit example with half = 100: 122 * 1 / 8 = 15.25 at since 0, 122 at since 7,
                // and no limit from since 8 on.
                links[k].tick(since >= LINK_RUN ? Double.MAX_VALUE
                    : (half + TRENCH_W) * (since + 1) / LINK_RUN);
            }
            // Anything under a line that is being written is struck with it.
            if (t >= linkTick(k) && t <= linkTick(k) + LINK_RUN + 2 && (t - linkTick(k)) % 2 == 0)
            {
                burnLink(k);
            }
        }

        if (ticketHeld && t > FINALE && allDone())
        {
            releaseTicket();
        }
    }

    /**
     * This stays false until every crater and every link has been created and has finished.
     */
    private boolean allDone()
    {
        for (Carving c : craters)
        {
            if (c == null || !c.done())
            {
                return false;
            }
        }
        for (Carving c : links)
        {
            if (c == null || !c.done())
            {
                return false;
            }
        }
        return true;
    }

    private void land(int i)
    {
        int x = Mth.floor(nodes[i][0]);
        int z = Mth.floor(nodes[i][1]);
        // Loads the node's chunk before the heightmap is read.
        level.getChunk(x >> 4, z >> 4);

        // The ground height is taken at the peak's own column.
        ground[i] = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;

        double r = Dipper.craterRadius(i);
        int ii = i;
        // The extra 10% covers the rim wobble of up to 7% in craterFloor.
        craters[i] = Carving.flatten(level, new Vec3(nodes[i][0], ground[i], nodes[i][1]),
            r * 1.1 + MARGIN,
            (cx, cz) -> craterFloor(ii, cx, cz),
            (cx, cy, cz, was) -> craterSurface(ii, cx, cy, cz, was),
            spared)
            .perTick(CHUNKS_PER_TICK).lazy().named("Seven Stars crater");
        // Two ticks here, plus the tick in the loop that follows in onTick, give three carving
        // steps on the landing tick.
        craters[i].tick();
        craters[i].tick();

        // The crystal is painted right away. craterSurface leaves STAR_CORE blocks unchanged
        // afterwards.
        Carving.paint(level, core(i));

        // The impact strikes everything in and above the crater.
        kill(nodes[i][0], nodes[i][1], r + 32.0, ground[i] - Dipper.craterDepth(i) - 32.0, true);
    }

    private void burnLink(int k)
    {
        int a = Dipper.LINKS[k][0];
        int b = Dipper.LINKS[k][1];
        double minX = Math.min(nodes[a][0], nodes[b][0]) - TRENCH_W - MARGIN;
        double maxX = Math.max(nodes[a][0], nodes[b][0]) + TRENCH_W + MARGIN;
        double minZ = Math.min(nodes[a][1], nodes[b][1]) - TRENCH_W - MARGIN;
        double maxZ = Math.max(nodes[a][1], nodes[b][1]) + TRENCH_W + MARGIN;
        AABB box = new AABB(minX, level.getMinY() - 16, minZ, maxX, level.getMaxY() + 16, maxZ);
        // The box spans the whole line; only entities near the line itself count.
        List<Entity> inside = level.getEntities((Entity) null, box,
            e -> againstLink(k, e.getX(), e.getZ())[0] <= TRENCH_W + 6);
        for (Entity entity : inside)
        {
            hit(entity, true);
        }
    }

    private void kill(double x, double z, double radius, double below, boolean loose)
    {
        // The box goes 64 above the build limit. The filter then trims it to a circle of radius.
        AABB box = new AABB(x - radius, below, z - radius, x + radius, level.getMaxY() + 64, z + radius);
        for (Entity entity : level.getEntities((Entity) null, box,
            e -> Math.hypot(e.getX() - x, e.getZ() - z) <= radius))
        {
            hit(entity, loose);
        }
    }

    private void hit(Entity entity, boolean loose)
    {
        // Living entities are struck only when StarEngine.kills allows it. Non-living entities are
        // discarded only on loose passes, and never players, entities carrying passengers or the
        // caster's vehicle.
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

    private void releaseTicket()
    {
        // The flag makes release happen once, whether it comes from onTick or onEnd.
        if (ticketHeld)
        {
            ticketHeld = false;
            for (int[] t : tickets)
            {
                level.getChunkSource().removeTicketWithRadius(TICKET, new ChunkPos(t[0], t[1]), t[2]);
            }
        }
    }

    @Override
    protected void onEnd()
    {
        // Any carving still open when the spell ends is finished here, before the tickets are
        // dropped.
        for (Carving c : craters)
        {
            if (c != null)
            {
                c.finish();
            }
        }
        for (Carving c : links)
        {
            if (c != null)
            {
                c.finish();
            }
        }
        releaseTicket();
    }
}
