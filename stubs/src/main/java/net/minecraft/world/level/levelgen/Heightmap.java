// Stand-in for Minecraft's Heightmap: only what the mod calls.
package net.minecraft.world.level.levelgen;

import java.util.Arrays;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.SectionPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;

public class Heightmap {
    private final LevelChunk chunk;
    private final Types type;
    /** Per column (x + z * 16): one above the highest block that counts, or the world bottom when none does. */
    private final int[] heights = new int[256];

    public Heightmap(LevelChunk chunk, Types type) {
        this.chunk = chunk;
        this.type = type;
        Arrays.fill(heights, chunk.getLevel().getMinY());
    }

    public int getFirstAvailable(int x, int z) {
        return heights[x + z * 16];
    }

    /** One above the highest counting block at or below {@code from}, skipping air-only sections. */
    private int scan(int x, int z, int from) {
        LevelChunkSection[] sections = chunk.getSections();
        int bottom = chunk.getLevel().getMinY();
        for (int y = from; y >= bottom; y--) {
            LevelChunkSection section = sections[chunk.getSectionIndex(y)];
            if (section.hasOnlyAir()) {
                y = SectionPos.sectionToBlockCoord(SectionPos.blockToSectionCoord(y)); // to the section base; the loop steps below it
            } else if (type.isOpaque().test(section.getBlockState(x, y & 15, z))) {
                return y + 1;
            }
        }
        return bottom;
    }

    /** Recomputes the given heightmaps of the chunk from its blocks. */
    public static void primeHeightmaps(LevelChunk chunk, Set<Types> types) {
        int top = chunk.getLevel().getMaxY();
        for (Types type : types) {
            Heightmap map = chunk.getOrCreateHeightmapUnprimed(type);
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    map.heights[x + z * 16] = map.scan(x, z, top);
                }
            }
        }
    }

    public enum Types {
        MOTION_BLOCKING,
        /** The same as MOTION_BLOCKING here: the stand-in has no leaves. */
        MOTION_BLOCKING_NO_LEAVES;

        /** Blocks that stop motion, and fluids. */
        public Predicate<BlockState> isOpaque() {
            return state -> state.blocksMotion() || !state.getFluidState().isEmpty();
        }
    }
}
