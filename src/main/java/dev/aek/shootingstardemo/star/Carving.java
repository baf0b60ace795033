package dev.aek.shootingstardemo.star;

import dev.aek.shootingstardemo.ShootingStarDemo;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ThreadedLevelLightEngine;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.PalettedContainerFactory;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Cuts everything above a per-column floor out of the world, chunk by chunk, nearest chunks first.
 *
 * <p>A section that lies wholly above the floor of a fully covered chunk is swapped for a fresh empty section;
 * other sections have their blocks above the floor set to air one by one. {@link #tick} does the work
 * incrementally with a per-tick chunk budget, {@link #finish} does all that is left at once.
 */
public final class Carving {

    /** Default number of chunks cut per tick. */
    public static final int CHUNKS_PER_TICK = 12;

    /** Floor value meaning "nothing is cut in this column". */
    public static final int UNTOUCHED = Integer.MIN_VALUE;

    private static final BlockState AIR = Blocks.AIR.defaultBlockState();

    private final ServerLevel level;
    /** Label used in the completion log line. */
    private String name;

    /** The floor of the cut for each column. */
    private final Floor shape;

    /** Optional rewrite of the block left at each column's floor; or null. */
    private Surface surface;

    /**
     * The cut order, nearest first once sort has run; waiting holds indices into this list.
     */
    private final List<ChunkPos> chunks = new ArrayList<>();
    // Distance from the centre to each chunk, parallel to chunks.
    private final List<Double> reach = new ArrayList<>();
    /** Next chunk, in reach order, to be reached by the front. */
    private int next;

    /** Chunks cut per tick; {@link #CHUNKS_PER_TICK} by default. */
    private int perTick = CHUNKS_PER_TICK;
    /** Indices of chunks the front has reached but that were not loaded yet. */
    private final List<Integer> waiting = new ArrayList<>();
    /** True to touch only already loaded chunks, never load or generate one. */
    private boolean lazy;

    /** Stats for the completion log line. */
    private long removed;
    /**
     * swapped counts whole sections replaced, while removed counts single non-air blocks set to
     * air.
     */
    private int swapped;
    /**
     * Stays -1 until the first tick, so the logged time runs from the first tick, not from
     * construction.
     */
    private long started = -1;

    /** The floor of the cut per column. */
    public interface Floor {

        /** The highest Y kept in this column, or {@link Integer#MIN_VALUE} for no cut at all. */
        int floor(int x, int z);
    }

    /**
     * Leaves the chunk lists empty; callers add the chunks and sort them.
     */
    private Carving(ServerLevel level, String name, Floor shape, BlockPos spared) {
        this.level = level;
        this.name = name;
        this.shape = shape;
        this.spared = spared;
    }

    /** Centre of a 5x5 column area that is never cut; or null. */
    private final BlockPos spared;

    /** A floor below the world bottom for every column whose centre is inside, no cut elsewhere. */
    private static Floor throughout(ServerLevel level, Inside inside) {
        // One below the world bottom, so every block from getMinY upward lies above the floor and
        // is cut. In a chunk fully inside, highest is then below every section base, so every
        // non-empty section is swapped whole.
        int bottom = level.getMinY() - 1;
        // Each column is tested at its centre, so block x = 10 is tested at 10.5.
        return (x, z) -> inside.inside(x + 0.5, z + 0.5) ? bottom : UNTOUCHED;
    }

    /** A round hole through the whole world height. */
    public Carving(ServerLevel level, Vec3 centre, double radius, BlockPos spared) {
        this(level, "The Shooting Star", throughout(level, (x, z) ->
            sqr(x - centre.x) + sqr(z - centre.z) <= radius * radius), spared);

        // Chunk range of the square around the circle; the distance test below drops the chunks at
        // the corners.
        int c0x = SectionPos.blockToSectionCoord(centre.x - radius);
        int c1x = SectionPos.blockToSectionCoord(centre.x + radius);
        int c0z = SectionPos.blockToSectionCoord(centre.z - radius);
        int c1z = SectionPos.blockToSectionCoord(centre.z + radius);

        for (int x = c0x; x <= c1x; x++) {
            for (int z = c0z; z <= c1z; z++) {
                // Clamping the centre into the chunk's span gives the chunk's nearest point. The
                // offset is 0 when the centre lies inside the chunk, so any chunk the circle
                // touches is kept.
                double nx = Math.max(x * 16, Math.min(centre.x, x * 16 + 16)) - centre.x;
                double nz = Math.max(z * 16, Math.min(centre.z, z * 16 + 16)) - centre.z;
                if (nx * nx + nz * nz <= radius * radius) {
                    // Ordered by the distance to the chunk's centre.
                    add(new ChunkPos(x, z), Math.sqrt(sqr(x * 16 + 8D - centre.x) + sqr(z * 16 + 8D - centre.z)));
                }
            }
        }
        sort();
    }

    /**
     * A cut down to the given floor in every chunk that reaches within {@code radius} of the centre, with an
     * optional rewrite of the block left at each floor.
     */
    public static Carving flatten(ServerLevel level, Vec3 centre, double radius, Floor floor, Surface surface, BlockPos spared) {
        Carving carving = new Carving(level, "Seven Stars", floor, spared);
        carving.surface = surface;

        int c0x = SectionPos.blockToSectionCoord(centre.x - radius);
        int c1x = SectionPos.blockToSectionCoord(centre.x + radius);
        int c0z = SectionPos.blockToSectionCoord(centre.z - radius);
        int c1z = SectionPos.blockToSectionCoord(centre.z + radius);

        for (int x = c0x; x <= c1x; x++) {
            for (int z = c0z; z <= c1z; z++) {
                // Nearest point of the chunk to the centre, not its middle.
                double nx = Math.max(x * 16, Math.min(centre.x, x * 16 + 16)) - centre.x;
                double nz = Math.max(z * 16, Math.min(centre.z, z * 16 + 16)) - centre.z;
                // Unlike the round hole, the front reaches a chunk as soon as any part of it is in
                // range.
                double near = Math.sqrt(nx * nx + nz * nz);
                if (near <= radius) {
                    carving.add(new ChunkPos(x, z), near);
                }
            }
        }
        // tick stops at the first chunk past the front, so both lists must be in ascending reach
        // before the first tick.
        carving.sort();
        return carving;
    }

    /**
     * Write the given blocks straight into their chunk sections, then relight and resend each touched chunk.
     * Positions outside the world height are skipped.
     */
    public static void paint(ServerLevel level, Map<BlockPos, BlockState> blocks) {
        // Grouped by chunk so each touched chunk is relit and sent once, not once per block.
        Long2ObjectOpenHashMap<List<Map.Entry<BlockPos, BlockState>>> byChunk = new Long2ObjectOpenHashMap<>();
        for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
            BlockPos at = e.getKey();
            // Outside this range getSectionIndex would name no section of the chunk.
            if (at.getY() >= level.getMinY() && at.getY() <= level.getMaxY()) {
                byChunk.computeIfAbsent(ChunkPos.pack(at), k -> new ArrayList<>()).add(e);
            }
        }
        ThreadedLevelLightEngine light = level.getChunkSource().getLightEngine();
        for (Long2ObjectMap.Entry<List<Map.Entry<BlockPos, BlockState>>> group : byChunk.long2ObjectEntrySet()) {
            ChunkPos pos = ChunkPos.unpack(group.getLongKey());
            LevelChunk chunk = level.getChunk(pos.x(), pos.z());
            LevelChunkSection[] sections = chunk.getSections();
            boolean[] touched = new boolean[sections.length];
            for (Map.Entry<BlockPos, BlockState> e : group.getValue()) {
                BlockPos at = e.getKey();
                int i = chunk.getSectionIndex(at.getY());
                // The direct section write below leaves block entities alone, so the old one is
                // dropped first.
                if (chunk.getBlockEntity(at) != null) {
                    chunk.removeBlockEntity(at);
                }
                // This write bypasses the chunk's own update path; heightmaps and light are redone
                // in relight.
                sections[i].setBlockState(at.getX() & 15, at.getY() & 15, at.getZ() & 15, e.getValue(), false);
                touched[i] = true;
            }
            for (int i = 0; i < sections.length; i++) {
                if (touched[i]) {
                    // Tells the light engine whether each touched section is now empty, once all
                    // of the chunk's writes are done.
                    light.updateSectionStatus(SectionPos.of(pos, level.getSectionYFromSectionIndex(i)), sections[i].hasOnlyAir());
                }
            }
            relight(level, chunk);
        }
    }

    /** Label for the completion log line. */
    public Carving named(String label) {
        name = label;
        return this;
    }

    /** Chunks cut per tick, at least one. */
    public Carving perTick(int chunks) {
        // Kept at least 1, because with a zero budget tick never makes progress and finish would
        // loop forever.
        perTick = Math.max(1, chunks);
        return this;
    }

    /** Touch only chunks that are already loaded, and let {@link #tick} wait for the rest. */
    public Carving lazy() {
        lazy = true;
        return this;
    }

    /** The chunks of this cut, nearest first. */
    public List<ChunkPos> chunks() {
        return Collections.unmodifiableList(chunks);
    }

    /** Cut everything that is left, loading chunks as needed. */
    public void finish() {
        // In lazy mode an unloaded waiting chunk would wait forever, and the loop below would
        // never end.
        lazy = false;
        while (!done()) {
            tick(Double.MAX_VALUE);
        }
    }

    /** Record one chunk at its distance from the centre; {@link #sort} orders them afterwards. */
    private void add(ChunkPos pos, double distance) {
            chunks.add(pos);
            reach.add(distance);
    }

    /** Order the chunks nearest first, keeping {@link #reach} parallel. */
    private void sort() {
        // Indices are sorted by reach and both lists are rebuilt from copies, so each chunk keeps
        // its own distance. Arrays.sort on objects is stable, so equal distances keep their
        // insertion order (x outer, z inner).
        Integer[] order = new Integer[chunks.size()];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
        Arrays.sort(order, Comparator.comparingDouble(reach::get));

        List<ChunkPos> c = new ArrayList<>(chunks);
        List<Double> r = new ArrayList<>(reach);
        chunks.clear();
        reach.clear();
        for (int i : order) {
            chunks.add(c.get(i));
            reach.add(r.get(i));
        }
    }

    /** True once every chunk has been cut. */
    public boolean done() {
        // A chunk the front passed but could not load is behind next and still uncut, hence the
        // waiting check.
        return next >= chunks.size() && waiting.isEmpty();
    }

    /** One tick with no limit on distance. */
    public void tick() {
        tick(Double.MAX_VALUE);
    }

    /**
     * Cut up to the per-tick budget of chunks: first the waiting ones that are loaded now, then the next
     * chunks, nearest first, whose distance is within {@code front}. In lazy mode an unloaded chunk is put
     * on the waiting list instead of being loaded.
     */
    public void tick(double front) {
        if (started < 0) {
            started = System.nanoTime();
        }
        int budget = perTick;

        // Waiting chunks go first, so chunks the front reached earlier are not starved by new
        // ones. Each cut spends budget, and the walk stops when the budget is gone.
        for (Iterator<Integer> it = waiting.iterator(); it.hasNext() && budget > 0; ) {
            ChunkPos pos = chunks.get(it.next());
            // getChunkNow gives null for a chunk that is not loaded; getChunk loads or generates
            // the chunk and waits for it.
            LevelChunk chunk = lazy ? level.getChunkSource().getChunkNow(pos.x(), pos.z()) : level.getChunk(pos.x(), pos.z());
            if (chunk != null) {
                cut(chunk);
                it.remove();
                budget--;
            }
        }

        // reach ascends, so the first chunk past the front ends the walk. A chunk sent to waiting
        // costs no budget, but next still moves past it.
        while (budget > 0 && next < chunks.size() && reach.get(next) <= front) {
            ChunkPos pos = chunks.get(next);
            LevelChunk chunk = lazy ? level.getChunkSource().getChunkNow(pos.x(), pos.z()) : level.getChunk(pos.x(), pos.z());
            if (chunk == null) {
                waiting.add(next);
            } else {
                cut(chunk);
                budget--;
            }
            next++;
        }

        // Logged on any tick that ends with nothing left.
        if (done()) {
            ShootingStarDemo.LOGGER.info("{} cut {} whole sections and {} rim blocks out of {} chunks in {} ms",
                name, this.swapped, this.removed, this.chunks.size(), (System.nanoTime() - started) / 1_000_000);
        }
    }

    /** The floor of this column, with the spared area left uncut. */
    private int floorAt(int x, int z) {
        // |dx| <= 2 and |dz| <= 2 cover the 5 x 5 columns around spared.
        if (spared != null && Math.abs(x - spared.getX()) <= 2 && Math.abs(z - spared.getZ()) <= 2) {
            return UNTOUCHED;
        }
        return shape.floor(x, z);
    }

    /** Cut one loaded chunk down to the floor of each column, then relight and resend it. */
    private void cut(LevelChunk chunk) {
        ChunkPos pos = chunk.getPos();

        int[] floor = new int[256]; // by x*16+z, UNTOUCHED where nothing is cut
        int count = 0;
        // highest is the highest floor among cut columns; count is how many of the 256 columns are
        // cut.
        int highest = Integer.MIN_VALUE;
        for (int lx = 0; lx < 16; lx++) {
            for (int lz = 0; lz < 16; lz++) {
                int f = floorAt(pos.getMinBlockX() + lx, pos.getMinBlockZ() + lz);
                floor[lx * 16 + lz] = f;
                if (f != UNTOUCHED) {
                    count++;
                    highest = Math.max(highest, f);
                }
            }
        }
        // With no cut column, the chunk is neither changed, relit nor resent.
        if (count == 0) {
            return;
        }

        ThreadedLevelLightEngine light = level.getChunkSource().getLightEngine();
        PalettedContainerFactory factory = level.palettedContainerFactory();
        LevelChunkSection[] sections = chunk.getSections();

        for (int i = 0; i < sections.length; i++) {
            LevelChunkSection section = sections[i];
            if (section.hasOnlyAir()) {
                continue;
            }
            // Lowest block Y of section i.
            int base = SectionPos.sectionToBlockCoord(level.getSectionYFromSectionIndex(i));

            // Example: with every floor at or below 63, a section starting at 64 is swapped whole,
            // and one starting at 48 is cut block by block.
            if (count == 256 && base > highest) {
                // Every column is cut and the whole section is above every floor: swap in an empty section
                // that keeps the biomes.
                this.swapped++;
                // The old section leaves the array; later steps read sections[i], never section.
                sections[i] = new LevelChunkSection(factory.createForBlockStates(), section.getBiomes());
            } else {
                boolean changed = false;
                for (int lx = 0; lx < 16; lx++) {
                    for (int lz = 0; lz < 16; lz++) {
                        int f = floor[lx * 16 + lz];
                        // The section's top block is base + 15. With base 16, floor 31 skips the
                        // column and floor 30 cuts only ly 15.
                        if (f == UNTOUCHED || f >= base + 15) {
                            continue; // no cut in this column, or nothing above the floor in this section
                        }
                        // Starts one above the floor, clamped to 0 when the floor is below the
                        // section. Floor 20 in base 16 cuts ly 5 to 15.
                        for (int ly = Math.max(0, f - base + 1); ly < 16; ly++) {
                            // setBlockState returns the old state, so only blocks that were not
                            // air are counted.
                            if (!section.setBlockState(lx, ly, lz, AIR, false).isAir()) {
                                this.removed++;
                                changed = true;
                            }
                        }
                    }
                }
                // A section where no block changed keeps its light status as it was.
                if (!changed) {
                    continue;
                }
            }
            // A swapped section is empty, so the light engine is told it holds only air.
            light.updateSectionStatus(SectionPos.of(pos, level.getSectionYFromSectionIndex(i)), sections[i].hasOnlyAir());
        }

        if (surface != null) {
            for (int lx = 0; lx < 16; lx++) {
                for (int lz = 0; lz < 16; lz++) {
                    int f = floor[lx * 16 + lz];
                    // Skips floors outside the world height, such as the below-bottom floor of the
                    // round hole; getSectionIndex would be out of range there.
                    if (f == UNTOUCHED || f < level.getMinY() || f > level.getMaxY()) {
                        continue;
                    }
                    LevelChunkSection section = sections[chunk.getSectionIndex(f)];
                    // A floor in an empty section has no block to rewrite. The floor's own section
                    // is never swapped, since a swap needs its base above every floor.
                    if (!section.hasOnlyAir()) {
                        BlockState was = section.getBlockState(lx, f & 15, lz);
                        // Air at the floor is kept; a null or identical state from surface means
                        // no write.
                        BlockState now = was.isAir() ? null : surface.at(pos.getMinBlockX() + lx, f, pos.getMinBlockZ() + lz, was);
                        if (now != null && now != was) {
                            section.setBlockState(lx, f & 15, lz, now, false);
                        }
                    }
                }
            }
        }

        // Drop the block entities of every block that was cut away.
        for (BlockPos at : new ArrayList<>(chunk.getBlockEntitiesPos())) {
            // Uses the same floor as the cut, so block entities in the spared area, or at or below
            // a floor, stay. The positions were copied first because removal changes the set being
            // walked.
            int f = floorAt(at.getX(), at.getZ());
            if (f != UNTOUCHED && at.getY() > f) {
                chunk.removeBlockEntity(at);
            }
        }

        // Runs for every chunk with a cut column, even when no block changed.
        relight(level, chunk);
    }

    /**
     * Re-prime the heightmaps and light sources of a chunk that was written to directly, mark it unsaved and
     * send it again to every player watching it.
     */
    static void relight(ServerLevel level, LevelChunk chunk) {
        ChunkPos pos = chunk.getPos();
        ThreadedLevelLightEngine light = level.getChunkSource().getLightEngine();

        // Direct section writes update neither heightmaps nor light, so both are rebuilt from the
        // new blocks.
        Heightmap.primeHeightmaps(chunk, EnumSet.allOf(Heightmap.Types.class));
        chunk.initializeLightSources();
        light.propagateLightSources(pos);

        // Marked unsaved so that the direct writes are saved.
        chunk.markUnsaved();
        // One packet is built after relighting and shared by every player tracking the chunk.
        ClientboundLevelChunkWithLightPacket packet = new ClientboundLevelChunkWithLightPacket(chunk, light, null, null);
        for (ServerPlayer player : level.getChunkSource().chunkMap.getPlayers(pos, false)) {
            player.connection.send(packet);
        }
    }

    /** The block to leave at a column's floor after the cut. */
    public interface Surface {

        /** The block to put at this floor position in place of {@code was}, or null to keep it. */
        BlockState at(int x, int y, int z, BlockState was);
    }

    /** Whether a point lies inside the cut's outline. */
    @FunctionalInterface
    private interface Inside {
        boolean inside(double x, double z);
    }

    private static double sqr(double x) {
        return x * x;
    }
}
