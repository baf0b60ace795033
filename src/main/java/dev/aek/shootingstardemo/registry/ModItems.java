/*
 * Registers the remote item and four block items at class load. init then adds a mod creative tab
 * listing all five items and appends the remote to the vanilla combat tab. Each Item.Properties
 * receives the same key it is registered under through setId.
 */
package dev.aek.shootingstardemo.registry;

import dev.aek.shootingstardemo.magic.MagicItem;

import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTab;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;

public final class ModItems {

	public static final ResourceKey<Item> STELLAR_REMOTE_KEY = ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("shooting_star_demo", "stellar_remote"));
	/**
	 * Reading ModSkills.STELLAR_REMOTE here initializes ModSkills, so its skill set is registered
	 * before the item that wraps it. The item stacks to one, has epic rarity and resists fire.
	 */
	public static final Item STELLAR_REMOTE = Registry.register(BuiltInRegistries.ITEM, STELLAR_REMOTE_KEY, new MagicItem(
			ModSkills.STELLAR_REMOTE,
			new Item.Properties()
					.stacksTo(1)
					.rarity(Rarity.EPIC)
					.fireResistant()
					.setId(STELLAR_REMOTE_KEY)
	));

	public static final ResourceKey<Item> STAR_CORE_KEY = ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("shooting_star_demo", "star_core"));
	/**
	 * Referencing ModBlocks.STAR_CORE initializes ModBlocks if nothing has yet, so the block
	 * exists before its item. useBlockDescriptionPrefix gives the item the block's translation
	 * key.
	 */
	public static final Item STAR_CORE = Registry.register(BuiltInRegistries.ITEM, STAR_CORE_KEY, new BlockItem(
			ModBlocks.STAR_CORE,
			new Item.Properties()
					.useBlockDescriptionPrefix()
					.setId(STAR_CORE_KEY)
	));

	public static final ResourceKey<Item> GUNGNIR_HULL_KEY = ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("shooting_star_demo", "gungnir_hull"));
	public static final Item GUNGNIR_HULL = Registry.register(BuiltInRegistries.ITEM, GUNGNIR_HULL_KEY, new BlockItem(
			ModBlocks.GUNGNIR_HULL,
			new Item.Properties()
					.useBlockDescriptionPrefix()
					.setId(GUNGNIR_HULL_KEY)
	));
	public static final ResourceKey<Item> GUNGNIR_SEAM_KEY = ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("shooting_star_demo", "gungnir_seam"));
	public static final Item GUNGNIR_SEAM = Registry.register(BuiltInRegistries.ITEM, GUNGNIR_SEAM_KEY, new BlockItem(
			ModBlocks.GUNGNIR_SEAM,
			new Item.Properties()
					.useBlockDescriptionPrefix()
					.setId(GUNGNIR_SEAM_KEY)
	));
	public static final ResourceKey<Item> STAR_TRACE_KEY = ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("shooting_star_demo", "star_trace"));
	public static final Item STAR_TRACE = Registry.register(BuiltInRegistries.ITEM, STAR_TRACE_KEY, new BlockItem(
			ModBlocks.STAR_TRACE,
			new Item.Properties()
					.useBlockDescriptionPrefix()
					.setId(STAR_TRACE_KEY)
	));

	private ModItems() {
	}

	public static void init() {
		// The tab icon is a supplier, so its stack is built only when the tab is drawn.
		Registry.register(
				BuiltInRegistries.CREATIVE_MODE_TAB,
				Identifier.fromNamespaceAndPath("shooting_star_demo", "shooting_star_demo"),
				FabricCreativeModeTab.builder()
						.title(Component.translatable("itemGroup.shooting_star_demo"))
						.icon(() -> new ItemStack(STELLAR_REMOTE))
						.displayItems((itemDisplayParameters, output) -> {
							// The tab lists items in the order of these accept calls.
							output.accept(STELLAR_REMOTE);
							output.accept(STAR_CORE);
							output.accept(GUNGNIR_HULL);
							output.accept(GUNGNIR_SEAM);
							output.accept(STAR_TRACE);
						}).build()
		);

		// Adds the remote to the vanilla combat tab as well, so it shows in both tabs.
		CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.COMBAT).register(output -> {
			output.accept(STELLAR_REMOTE);
		});
	}
}
