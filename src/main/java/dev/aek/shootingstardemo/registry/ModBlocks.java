/*
 * Registers four blocks at class load, each through Blocks.register with a key in the mod
 * namespace, a factory and a property set. All four are immovable by pistons, never allow mob
 * spawns and drop only with the correct tool. They differ in factory, strength, map colour, sound
 * and light. init is empty, and calling it simply makes the JVM run these static registrations.
 */
package dev.aek.shootingstardemo.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

public final class ModBlocks {

	/**
	 * The only block built with TungstenBlock instead of plain Block, and the hardest: 150
	 * hardness and 3600 blast resistance, against 50 and 1200 for the other three.
	 */
	public static final Block GUNGNIR_HULL = Blocks.register(
			ResourceKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("shooting_star_demo", "gungnir_hull")),
			TungstenBlock::new,
			BlockBehaviour.Properties.of()
					.strength(150.0F, 3600.0F)
					.mapColor(MapColor.COLOR_BLACK)
					.sound(SoundType.NETHERITE_BLOCK)
					.requiresCorrectToolForDrops()
					.isValidSpawn((state, level, pos, type) -> Blocks.never(state, level, pos, type))
					.pushReaction(PushReaction.IMMOVEABLE)
	);
	/**
	 * Emits light level 12 in every state and is drawn emissive, so it looks lit even in darkness.
	 */
	public static final Block GUNGNIR_SEAM = Blocks.register(
			ResourceKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("shooting_star_demo", "gungnir_seam")),
			Block::new,
			BlockBehaviour.Properties.of()
					.strength(50.0F, 1200.0F)
					.mapColor(MapColor.COLOR_ORANGE)
					.sound(SoundType.NETHERITE_BLOCK)
					.lightLevel(state -> 12)
					.emissiveRendering(state -> true)
					.requiresCorrectToolForDrops()
					.isValidSpawn((state, level, pos, type) -> Blocks.never(state, level, pos, type))
					.pushReaction(PushReaction.IMMOVEABLE)
	);
	/**
	 * Uses the maximum light level, 15, with amethyst sounds.
	 */
	public static final Block STAR_CORE = Blocks.register(
			ResourceKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("shooting_star_demo", "star_core")),
			Block::new,
			BlockBehaviour.Properties.of()
					.strength(50.0F, 1200.0F)
					.mapColor(MapColor.COLOR_PURPLE)
					.sound(SoundType.AMETHYST)
					.lightLevel(state -> 15)
					.emissiveRendering(state -> true)
					.requiresCorrectToolForDrops()
					.isValidSpawn((state, level, pos, type) -> Blocks.never(state, level, pos, type))
					.pushReaction(PushReaction.IMMOVEABLE)
	);
	/**
	 * Same properties as the star core except for a dimmer light level of 10.
	 */
	public static final Block STAR_TRACE = Blocks.register(
			ResourceKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("shooting_star_demo", "star_trace")),
			Block::new,
			BlockBehaviour.Properties.of()
					.strength(50.0F, 1200.0F)
					.mapColor(MapColor.COLOR_PURPLE)
					.sound(SoundType.AMETHYST)
					.lightLevel(state -> 10)
					.emissiveRendering(state -> true)
					.requiresCorrectToolForDrops()
					.isValidSpawn((state, level, pos, type) -> Blocks.never(state, level, pos, type))
					.pushReaction(PushReaction.IMMOVEABLE)
	);

	private ModBlocks() {}

	/**
	 * Left empty, since referencing the class is what runs the registrations above.
	 */
	public static void init() {
	}
}
