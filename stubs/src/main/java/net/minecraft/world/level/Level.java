// Stand-in for Minecraft's Level: only what the mod calls. Holds the chunks of a flat world generated on demand:
// bedrock at the bottom, two layers of dirt and a layer of grass, air above.
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.EnumSet;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.PalettedContainer;
import net.minecraft.world.level.chunk.PalettedContainerFactory;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Level implements BlockGetter {
    private final boolean clientSide;
    private final DimensionType dimensionType = new DimensionType(-64, 384, 384);
    private final PalettedContainerFactory containers = new PalettedContainerFactory();
    private final PalettedContainer<Biome> plains = new PalettedContainer<>(new Biome("plains"));
    private final Long2ObjectOpenHashMap<LevelChunk> chunks = new Long2ObjectOpenHashMap<>();
    protected long gameTime;

    protected Level(boolean clientSide) {
        this.clientSide = clientSide;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public long getGameTime() {
        return gameTime;
    }

    public DimensionType dimensionType() {
        return dimensionType;
    }

    public int getMinY() {
        return dimensionType.minY();
    }

    public int getHeight() {
        return dimensionType.height();
    }

    /** The highest block Y inside the world. */
    public int getMaxY() {
        return getMinY() + getHeight() - 1;
    }

    public int getSectionIndex(int y) {
        return SectionPos.blockToSectionCoord(y) - SectionPos.blockToSectionCoord(getMinY());
    }

    public int getSectionYFromSectionIndex(int index) {
        return index + SectionPos.blockToSectionCoord(getMinY());
    }

    public PalettedContainerFactory palettedContainerFactory() {
        return containers;
    }

    public boolean hasChunk(int x, int z) {
        return chunks.containsKey(ChunkPos.pack(x, z));
    }

    /** The chunk, generated on first access. */
    public LevelChunk getChunk(int x, int z) {
        LevelChunk chunk = chunks.get(ChunkPos.pack(x, z));
        if (chunk == null) {
            chunk = generate(new ChunkPos(x, z));
            chunks.put(ChunkPos.pack(x, z), chunk);
        }
        return chunk;
    }

    private LevelChunk generate(ChunkPos pos) {
        LevelChunkSection[] sections = new LevelChunkSection[getHeight() >> 4];
        for (int i = 0; i < sections.length; i++) {
            PalettedContainer<BlockState> states = containers.createForBlockStates();
            int base = SectionPos.sectionToBlockCoord(getSectionYFromSectionIndex(i));
            for (int ly = 0; ly < 16; ly++) {
                BlockState layer = flatLayer(base + ly);
                for (int n = 0; n < 256 && !layer.isAir(); n++) {
                    states.getAndSet(n & 15, ly, n >> 4, layer);
                }
            }
            sections[i] = new LevelChunkSection(states, plains);
        }
        LevelChunk chunk = new LevelChunk(this, pos, sections);
        Heightmap.primeHeightmaps(chunk, EnumSet.allOf(Heightmap.Types.class));
        return chunk;
    }

    private BlockState flatLayer(int y) {
        int above = y - getMinY();
        return (above == 0 ? Blocks.BEDROCK : above <= 2 ? Blocks.DIRT : above == 3 ? Blocks.GRASS_BLOCK : Blocks.AIR).defaultBlockState();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        if (pos.getY() < getMinY() || pos.getY() > getMaxY()) {
            return Blocks.AIR.defaultBlockState();
        }
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4).getBlockState(pos);
    }

    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    /** One above the highest block in the column that counts for the heightmap; the world bottom when none. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        return getChunk(x >> 4, z >> 4).getHeight(type, x, z) + 1;
    }

    /** Plays a sound for this side only; a plain level has no one to hear it, ClientLevel overrides this. */
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
    }

    /** Whether no motion-blocking block (all full cubes here) overlaps the box. */
    public boolean noCollision(Entity entity, AABB box) {
        return !anyBlock(box, BlockState::blocksMotion);
    }

    public boolean containsAnyLiquid(AABB box) {
        return anyBlock(box, state -> !state.getFluidState().isEmpty());
    }

    private boolean anyBlock(AABB box, Predicate<BlockState> test) {
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int x = Mth.floor(box.minX); x < Mth.ceil(box.maxX); x++) {
            for (int y = Math.max(Mth.floor(box.minY), getMinY()); y < Math.min(Mth.ceil(box.maxY), getMaxY() + 1); y++) {
                for (int z = Mth.floor(box.minZ); z < Mth.ceil(box.maxZ); z++) {
                    if (test.test(getBlockState(at.set(x, y, z)))) return true;
                }
            }
        }
        return false;
    }

    /**
     * Walks the blocks along the ray from the context's start to its end and returns the first full block hit
     * (liquids count only when the context asks for fluids), or a miss at the end.
     */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom(), to = context.getTo();
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        int x = Mth.floor(from.x), y = Mth.floor(from.y), z = Mth.floor(from.z);
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        // t (0 at from, 1 at to) at which the ray crosses the next grid plane on each axis, and the t per block.
        double tx = sx == 0 ? Double.MAX_VALUE : ((sx > 0 ? x + 1 : x) - from.x) / dx;
        double ty = sy == 0 ? Double.MAX_VALUE : ((sy > 0 ? y + 1 : y) - from.y) / dy;
        double tz = sz == 0 ? Double.MAX_VALUE : ((sz > 0 ? z + 1 : z) - from.z) / dz;
        double stepX = sx == 0 ? 0 : sx / dx, stepY = sy == 0 ? 0 : sy / dy, stepZ = sz == 0 ? 0 : sz / dz;
        double t = 0;
        while (true) {
            BlockState state = getBlockState(new BlockPos(x, y, z));
            boolean liquid = !state.getFluidState().isEmpty();
            if (state.blocksMotion() || liquid && context.fluid() != ClipContext.Fluid.NONE) {
                return new BlockHitResult(from.lerp(to, t), false);
            }
            if (tx <= ty && tx <= tz) {
                if (tx > 1) break;
                t = tx;
                tx += stepX;
                x += sx;
            } else if (ty <= tz) {
                if (ty > 1) break;
                t = ty;
                ty += stepY;
                y += sy;
            } else {
                if (tz > 1) break;
                t = tz;
                tz += stepZ;
                z += sz;
            }
        }
        return new BlockHitResult(to, true);
    }
}
