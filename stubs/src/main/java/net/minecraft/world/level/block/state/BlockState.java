// Stand-in for Minecraft's BlockState: only what the mod calls. Each block has the one state.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockState {
    private final Block block;
    private final BlockBehaviour.Properties properties;

    public BlockState(Block block, BlockBehaviour.Properties properties) {
        this.block = block;
        this.properties = properties;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean isAir() {
        return properties.isAir;
    }

    public boolean hasBlockEntity() {
        return false;
    }

    public float getDestroySpeed(BlockGetter level, BlockPos pos) {
        return properties.destroyTime;
    }

    public boolean requiresCorrectToolForDrops() {
        return properties.requiresCorrectToolForDrops;
    }

    public FluidState getFluidState() {
        return properties.fluid.defaultFluidState();
    }

    /** Every block here is a full cube except air and liquids. */
    public boolean blocksMotion() {
        return !isAir() && getFluidState().isEmpty();
    }

    /** A full cube for every block that stops motion; empty for air and liquids. */
    public VoxelShape getVisualShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return blocksMotion() ? VoxelShape.BLOCK : VoxelShape.EMPTY;
    }

    @Override
    public String toString() {
        return "Block{" + block + "}";
    }
}
