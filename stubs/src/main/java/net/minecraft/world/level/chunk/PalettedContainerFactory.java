// Stand-in for Minecraft's PalettedContainerFactory: only what the mod calls.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class PalettedContainerFactory {
    /** An all-air container. */
    public PalettedContainer<BlockState> createForBlockStates() {
        return new PalettedContainer<>(Blocks.AIR.defaultBlockState());
    }
}
