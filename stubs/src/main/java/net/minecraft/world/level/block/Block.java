// Stand-in for Minecraft's Block: only what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class Block extends BlockBehaviour {
    private final BlockState defaultState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        defaultState = new BlockState(this, properties);
    }

    public final BlockState defaultBlockState() {
        return defaultState;
    }

    /**
     * Whether mining the state with the tool drops it. The stand-in knows no tool tiers, so a block that
     * requires the correct tool drops with none unless a subclass says which tools are correct.
     */
    public boolean isCorrectToolForDrops(BlockState state, ItemStack tool) {
        return !state.requiresCorrectToolForDrops();
    }

    @Override
    public String toString() {
        return id == null ? "Block" : id.identifier().toString();
    }
}
