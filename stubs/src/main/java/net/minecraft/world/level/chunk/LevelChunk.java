// Stand-in for Minecraft's LevelChunk: only what the mod calls.
package net.minecraft.world.level.chunk;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public class LevelChunk implements BlockGetter {
    private final Level level;
    private final ChunkPos pos;
    private final LevelChunkSection[] sections;
    private final Map<Heightmap.Types, Heightmap> heightmaps = new EnumMap<>(Heightmap.Types.class);
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();

    public LevelChunk(Level level, ChunkPos pos, LevelChunkSection[] sections) {
        this.level = level;
        this.pos = pos;
        this.sections = sections;
    }

    public Level getLevel() {
        return level;
    }

    public ChunkPos getPos() {
        return pos;
    }

    public LevelChunkSection[] getSections() {
        return sections;
    }

    public int getSectionIndex(int y) {
        return level.getSectionIndex(y);
    }

    @Override
    public BlockState getBlockState(BlockPos at) {
        int y = at.getY();
        if (y < level.getMinY() || y > level.getMaxY()) {
            return Blocks.AIR.defaultBlockState();
        }
        return sections[getSectionIndex(y)].getBlockState(at.getX() & 15, y & 15, at.getZ() & 15);
    }

    public Heightmap getOrCreateHeightmapUnprimed(Heightmap.Types type) {
        return heightmaps.computeIfAbsent(type, t -> new Heightmap(this, t));
    }

    /** The highest block in the column that counts for the heightmap; one below the world bottom when none. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        return getOrCreateHeightmapUnprimed(type).getFirstAvailable(x & 15, z & 15) - 1;
    }

    /**
     * Only a map lookup, and nothing in this class adds to the map, so it gives null; Minecraft's
     * chunk can instead create a missing block entity for a block that has one.
     */
    public BlockEntity getBlockEntity(BlockPos at) {
        return blockEntities.get(at);
    }

    public void removeBlockEntity(BlockPos at) {
        blockEntities.remove(at);
    }

    public Set<BlockPos> getBlockEntitiesPos() {
        return blockEntities.keySet();
    }

    /** Light is not modelled by the stand-in. */
    public void initializeLightSources() {
    }

    /** Nor is saving. */
    public void markUnsaved() {
    }
}
