package dev.aek.shootingstardemo.registry;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The Gungnir hull: it drops only when mined with a tool in the item tag
 * shooting_star_demo:needs_netherite_tool ({@link ModItemTags#TUNGSTEN_HARVESTERS}).
 */
public class TungstenBlock extends Block {

	public TungstenBlock(Properties properties) {
		super(properties);
	}

	@Override
	public boolean isCorrectToolForDrops(BlockState state, ItemStack tool) {
		return tool.is(ModItemTags.TUNGSTEN_HARVESTERS);
	}
}
