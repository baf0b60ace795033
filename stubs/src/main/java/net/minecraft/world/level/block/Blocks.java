// Stand-in for Minecraft's Blocks: only what the mod calls, plus the blocks of the flat world and the two liquids.
package net.minecraft.world.level.block;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;

public final class Blocks {
    public static final Block AIR = vanilla("air", BlockBehaviour.Properties.of().air());
    public static final Block BEDROCK = vanilla("bedrock", BlockBehaviour.Properties.of().strength(-1.0F, 3600000.0F));
    public static final Block DIRT = vanilla("dirt", BlockBehaviour.Properties.of().strength(0.5F));
    public static final Block GRASS_BLOCK = vanilla("grass_block", BlockBehaviour.Properties.of().strength(0.6F));
    public static final Block COARSE_DIRT = vanilla("coarse_dirt", BlockBehaviour.Properties.of().strength(0.5F));
    public static final Block GRAVEL = vanilla("gravel", BlockBehaviour.Properties.of().strength(0.6F));
    public static final Block WATER = vanilla("water", BlockBehaviour.Properties.of().strength(100.0F).liquid(Fluids.WATER));
    public static final Block LAVA = vanilla("lava", BlockBehaviour.Properties.of().strength(100.0F).liquid(Fluids.LAVA));
    public static final Block OBSIDIAN = vanilla("obsidian", BlockBehaviour.Properties.of().strength(50.0F, 1200.0F).requiresCorrectToolForDrops());
    public static final Block CRYING_OBSIDIAN = vanilla("crying_obsidian", BlockBehaviour.Properties.of().strength(50.0F, 1200.0F).requiresCorrectToolForDrops());
    public static final Block MAGMA_BLOCK = vanilla("magma_block", BlockBehaviour.Properties.of().strength(0.5F).requiresCorrectToolForDrops());
    public static final Block BLACKSTONE = vanilla("blackstone", BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final Block BASALT = vanilla("basalt", BlockBehaviour.Properties.of().strength(1.25F, 4.2F).requiresCorrectToolForDrops());
    public static final Block SMOOTH_BASALT = vanilla("smooth_basalt", BlockBehaviour.Properties.of().strength(1.25F, 4.2F).requiresCorrectToolForDrops());
    public static final Block COBBLED_DEEPSLATE = vanilla("cobbled_deepslate", BlockBehaviour.Properties.of().strength(3.5F, 6.0F).requiresCorrectToolForDrops());
    public static final Block TUFF = vanilla("tuff", BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final Block AMETHYST_BLOCK = vanilla("amethyst_block", BlockBehaviour.Properties.of().strength(1.5F).requiresCorrectToolForDrops());
    public static final Block CALCITE = vanilla("calcite", BlockBehaviour.Properties.of().strength(0.75F).requiresCorrectToolForDrops());

    private Blocks() {
    }

    /** Builds the block from its properties, with the key set as its id, and registers it in BuiltInRegistries.BLOCK. */
    public static Block register(ResourceKey<Block> key, Function<BlockBehaviour.Properties, Block> factory, BlockBehaviour.Properties properties) {
        return Registry.register(BuiltInRegistries.BLOCK, key, factory.apply(properties.setId(key)));
    }

    private static Block vanilla(String name, BlockBehaviour.Properties properties) {
        // Every block here is a plain Block, gravel, grass, magma, water and lava included, so
        // none falls, spreads, hurts entities or flows as Minecraft's own block classes make them;
        // the blocks differ only in strength, tool rule, air flag and fluid.
        return register(ResourceKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("minecraft", name)), Block::new, properties);
    }

    public static boolean never(BlockState state, BlockGetter level, BlockPos pos, EntityType<?> type) {
        return false;
    }
}
