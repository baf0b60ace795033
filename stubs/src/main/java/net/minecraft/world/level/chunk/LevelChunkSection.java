// Stand-in for Minecraft's LevelChunkSection: only what the mod calls.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private PalettedContainer<BlockState> states;
    private final PalettedContainer<Biome> biomes;
    private int nonEmptyBlockCount;

    public LevelChunkSection(PalettedContainer<BlockState> states, PalettedContainer<Biome> biomes) {
        this.states = states;
        this.biomes = biomes;
        nonEmptyBlockCount = states.count(s -> !s.isAir());
    }

    public BlockState getBlockState(int x, int y, int z) {
        return states.get(x, y, z);
    }

    /** Writes the state and returns the one it replaced. */
    public BlockState setBlockState(int x, int y, int z, BlockState state, boolean useLocks) {
        BlockState old = states.getAndSet(x, y, z, state);
        if (old.isAir() != state.isAir()) {
            nonEmptyBlockCount += state.isAir() ? -1 : 1;
            if (nonEmptyBlockCount == 0) {
                states = new PalettedContainer<>(state); // all air again: back to the one value
            }
        }
        return old;
    }

    public boolean hasOnlyAir() {
        return nonEmptyBlockCount == 0;
    }

    public PalettedContainer<Biome> getBiomes() {
        return biomes;
    }
}
